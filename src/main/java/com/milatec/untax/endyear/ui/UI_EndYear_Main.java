/*
 * Drives a year-end balance carry-over screen with one tab per bill business; tab indexes 1 to 9
 * stand for distribute, put-sale, unit provincial put-sale, receive, in-store, dispatch,
 * accredit-print, allow-print and finance receive-in-store. initize must run first. It builds the
 * panel from XML, fetches the IBS_EndYear service through Spring, and binds lists, page rollers,
 * status combos and buttons back to this object. A tab's status combo picks its view: "0" shows a
 * paged balance list refreshed through jump and search, and "1" shows a main/detail split filled
 * by search and mouseClicked. Toolbar buttons follow that status, and every action switches on the
 * selected tab index.
 */
package com.milatec.untax.endyear.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FSplitPane;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.endyear.ibs.IBS_EndYear;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.beans.factory.BeanFactory;

/**
 * Implements Rollable so each tab's FPageRoller can call jump with a page index and a row count.
 * The same instance is handed to every RefMouseAdapter and RefValueChange built in initize, and
 * mouseClicked and valueChanged are the public handlers whose branches match exactly the controls
 * registered there.
 */
public class UI_EndYear_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the total row count from the latest search run by one of jump's worker threads. jump
	 * resets it to 0, and returns whatever it holds once the progress bar's show call has
	 * returned.
	 */
	public int ret;

	/**
	 * Root panel built from the XML layout under the id panel_main. Every sub-control below is
	 * looked up from it by a string id, so each id used in initize must exist in that layout or
	 * the cast or call that follows throws.
	 */
	private FPanel panel = null;
	private FTabbedPane tabbedpane;
	private String BALANCE_LIST_TABLE_ID;// 结余数据查询
	/**
	 * Service for balance queries, carry-overs, year-end inserts, workflow add/audit steps and the
	 * stored DB link string. It stays null until initize fetches it, so every handler below
	 * depends on initize having got past the Spring lookup.
	 */
	IBS_EndYear endYearBean = null;

	// 分配结余结转panel
	private FListPanel panel_distribute;
	// 发售结余结转panel
	private FListPanel panel_putsale;
	// 单位省领结余结转panel
	private FListPanel panel_unitputsale;
	// 领用结余结转panel
	private FListPanel panel_receive;
	// 入库结余结转panel
	private FListPanel panel_instore;
	// 调拨结余结转panel
	private FListPanel panel_dispatch;
	// 授权印制结余结转panel
	private FListPanel panel_accreditprint;
	// 准印单结余结转panel
	private FListPanel panel_allowprint;
	// 财政领用入库结余结转panel
	private FListPanel panel_czinstore;

	/**
	 * Button that stores the DB link string typed into ftf_Dblink_name. Its clicks go through
	 * RefMouseAdapter, and mouseClicked picks them out by comparing the source id, ignoring case,
	 * with btn_save.
	 */
	private FButton btn_saveDblink;
	/**
	 * Button that runs the business-data year-end through saveBusiness. mouseClicked picks it out
	 * by the id btn_tran.
	 */
	private FButton btn_tran;
	/**
	 * Text field holding the DB link string. initize prefills it from the service, and the save
	 * branch of mouseClicked reads it back trimmed and rejects it when blank.
	 */
	private FTextField ftf_Dblink_name;
	/**
	 * Value read once in initize to prefill the text field. The save branch queries
	 * searchDblinkString again rather than reading this field, so saving does not change it.
	 */
	private String sDblink;

	// ===========================================================================
	// 分配结余结转
	// ---------------------------------------------------------------------------
	private FComboBox distri_status;
	/**
	 * Income unit filter for the distribute tab. search passes its value through
	 * Util.UIValueToDBValue with an empty default and trims it in both status branches.
	 */
	private FTreeAssistInput fta_distri_incomeunite;
	/**
	 * Bill type filter for the distribute tab, read the same way as the income unit and passed
	 * alongside it to the service.
	 */
	private FTreeAssistInput fta_distri_billtype;
	/**
	 * Configuration id of the paged balance list shown while the distribute status is "0";
	 * FListPanel.create builds the list columns from it.
	 */
	private String distri_list_table_id;
	// 分配结余结转--结余汇总表
	private String distri_main_list_id;
	// 分配结余结转--结余明细明细表
	private String distri_detail_list_id;
	/**
	 * Split pane for the distribute tab. Under status "0" it holds only the balance list on top;
	 * under status "1" it holds flp_distri_main on top and flp_distri_detail below.
	 */
	private FSplitPane distributesplitpane;
	private FPanel distributedownpane;
	/**
	 * Main list of carried-over distribute results. search fills it when the status is "1", and a
	 * left single click on one of its rows loads flp_distri_detail.
	 */
	private FListPanel flp_distri_main;
	/**
	 * Detail list filled from the clicked main row by findDataListByName with kind 1, filtered by
	 * billkind, ien_id and user_id.
	 */
	private FListPanel flp_distri_detail;
	/**
	 * Page roller that drives jump for this tab. initize copies its page size into
	 * distri_pageRows, and valueChanged hides it while the status is "1", since those results are
	 * not paged.
	 */
	public FPageRoller distri_pageRoller;
	/**
	 * Page size for the distribute balance list. It starts at 20, is replaced by the roller's own
	 * setting in initize, and is then overwritten on each jump call.
	 */
	public int distri_pageRows = 20;
	/**
	 * Last page index passed to jump for this tab. The worker thread started by jump reads it,
	 * together with distri_pageRows, when it calls search.
	 */
	public int distri_pageIndex = 1;

	// ===========================================================================
	// 发售结余结转
	// ---------------------------------------------------------------------------
	private FComboBox putsale_status;
	/**
	 * Put-sale filters work like the distribute ones. search passes them to
	 * getPutsaleBalanceResults under status "0" and to getOverBalanceResults with flag 2 under
	 * status "1".
	 */
	private FTreeAssistInput fta_putsale_incomeunite;
	private FTreeAssistInput fta_putsale_billtype;
	private String putsale_list_table_id;
	// 发售结余结转--结余汇总表
	private String putsale_main_list_id;
	// 发售结余结转--结余明细明细表
	private String putsale_detail_list_id;
	/**
	 * Split pane for put-sale, swapped between the single balance list and the main/detail pair by
	 * the same rules as the distribute split.
	 */
	private FSplitPane putsalesplitpane;
	private FPanel putsaledownpane;
	private FListPanel flp_putsale_main;
	/**
	 * Detail list loaded by findDataListByNameForPutSaleAndUnit with kind 2. A missing user_id in
	 * the clicked main row becomes an empty string instead of causing an error.
	 */
	private FListPanel flp_putsale_detail;
	/**
	 * Put-sale page roller; it is bound to jump in initize and shown or hidden by valueChanged
	 * according to the put-sale status.
	 */
	public FPageRoller putsale_pageRoller;
	public int putsale_pageRows = 20;
	public int putsale_pageIndex = 1;

	// ===========================================================================
	// 单位省领结余结转
	// ---------------------------------------------------------------------------
	private FComboBox unitputsale_status;
	/**
	 * Unit provincial put-sale filters. search passes them with the put-sale bill process name,
	 * but through getUnitPutsaleBalanceResults for status "0" and flag 3 for status "1".
	 */
	private FTreeAssistInput fta_unitputsale_incomeunite;
	private FTreeAssistInput fta_unitputsale_billtype;
	private String unitputsale_list_table_id;
	// 单位省领结余结转--结余汇总表
	private String unitputsale_main_list_id;
	// 单位省领结余结转--结余明细明细表
	private String unitputsale_detail_list_id;
	private FSplitPane unitputsalesplitpane;
	private FPanel unitputsaledownpane;
	private FListPanel flp_unitputsale_main;
	/**
	 * Detail list loaded with kind 3 by the same service call that put-sale uses, with the same
	 * empty-string fallback for user_id.
	 */
	private FListPanel flp_unitputsale_detail;
	public FPageRoller unitputsale_pageRoller;
	public int unitputsale_pageRows = 20;
	public int unitputsale_pageIndex = 1;

	// ===========================================================================
	// 领用结余结转
	// ---------------------------------------------------------------------------
	private FComboBox receive_status;
	/**
	 * Receive has only a bill type filter. Its status "1" query passes an empty income unit to
	 * getOverBalanceResults.
	 */
	private FTreeAssistInput fta_receive_billtype;
	private String receive_list_table_id;
	// 领用结余结转--结余汇总表
	private String receive_main_list_id;
	// 领用结余结转--结余明细明细表
	private String receive_detail_list_id;
	private FSplitPane receivesplitpane;
	private FPanel receivedownpane;
	private FListPanel flp_receive_main;
	/**
	 * Detail list queried by the clicked row's user_id alone, with kind 4 and every other filter
	 * empty.
	 */
	private FListPanel flp_receive_detail;
	public FPageRoller receive_pageRoller;
	public int receive_pageRows = 20;
	public int receive_pageIndex = 1;

	// ===========================================================================
	// 入库结余结转
	// ---------------------------------------------------------------------------
	private FComboBox instore_status;
	/**
	 * Bill type filter for in-store; like receive, this tab has no income unit control.
	 */
	private FTreeAssistInput fta_instore_billtype;
	private String instore_list_table_id;
	// 入库结余结转--结余汇总表
	private String instore_main_list_id;
	// 入库结余结转--结余明细明细表
	private String instore_detail_list_id;
	private FSplitPane instoresplitpane;
	private FPanel instoredownpane;
	private FListPanel flp_instore_main;
	/**
	 * Detail list reloaded with kind 5 and every filter empty, so its contents do not depend on
	 * which main row is clicked.
	 */
	private FListPanel flp_instore_detail;
	public FPageRoller instore_pageRoller;
	public int instore_pageRows = 20;
	public int instore_pageIndex = 1;

	// ===========================================================================
	// 调拨结余结转
	// ---------------------------------------------------------------------------
	private FComboBox dispatch_status;
	/**
	 * Bill type filter for dispatch, the only filter this tab passes to its balance and
	 * carried-over queries.
	 */
	private FTreeAssistInput fta_dispatch_billtype;
	private String dispatch_list_table_id;
	// 调拨结余结转--结余汇总表
	private String dispatch_main_list_id;
	// 调拨结余结转--结余明细明细表
	private String dispatch_detail_list_id;
	private FSplitPane dispatchsplitpane;
	private FPanel dispatchdownpane;
	private FListPanel flp_dispatch_main;
	/**
	 * Detail list queried by the clicked row's user_id and region_id with kind 6.
	 */
	private FListPanel flp_dispatch_detail;
	public FPageRoller dispatch_pageRoller;
	public int dispatch_pageRows = 20;
	public int dispatch_pageIndex = 1;

	// ===========================================================================
	// 授权印制结余结转
	// ---------------------------------------------------------------------------
	private FComboBox accreditprint_status;
	/**
	 * Bill type filter for accredit-print; search pairs it with the UNTAX_BILLACCREDITPRINT
	 * process name.
	 */
	private FTreeAssistInput fta_accreditprint_billtype;
	private String accreditprint_list_table_id;
	// 授权印制结余结转--结余汇总表
	private String accreditprint_main_list_id;
	// 授权印制结余结转--结余明细明细表
	private String accreditprint_detail_list_id;
	private FSplitPane accreditprintsplitpane;
	private FPanel accreditprintdownpane;
	private FListPanel flp_accreditprint_main;
	/**
	 * Detail list queried by the clicked row's printery_id with kind 7.
	 */
	private FListPanel flp_accreditprint_detail;
	public FPageRoller accreditprint_pageRoller;
	public int accreditprint_pageRows = 20;
	public int accreditprint_pageIndex = 1;

	// ===========================================================================
	// 准印单结余结转
	// ---------------------------------------------------------------------------
	private FComboBox allowprint_status;
	/**
	 * Bill type filter for allow-print, paired with the UNTAX_BILLALLOWPRINT process name in
	 * search.
	 */
	private FTreeAssistInput fta_allowprint_billtype;
	private String allowprint_list_table_id;
	// 准印单结余结转--结余汇总表
	private String allowprint_main_list_id;
	// 准印单结余结转--结余明细明细表
	private String allowprint_detail_list_id;
	private FSplitPane allowprintsplitpane;
	private FPanel allowprintdownpane;
	private FListPanel flp_allowprint_main;
	/**
	 * Detail list reloaded with kind 8 and all filters empty; the branch that fills it reads
	 * nothing from the clicked row.
	 */
	private FListPanel flp_allowprint_detail;
	public FPageRoller allowprint_pageRoller;
	public int allowprint_pageRows = 20;
	public int allowprint_pageIndex = 1;

	// ===========================================================================
	// 财政领用入库结余结转
	// ---------------------------------------------------------------------------
	private FComboBox czinstore_status;
	/**
	 * Bill type filter for finance receive-in-store, read the same way as the other bill type
	 * inputs.
	 */
	private FTreeAssistInput fta_czinstore_billtype;
	private String czinstore_list_table_id;
	// 财政领用入库结余结转--结余汇总表
	private String czinstore_main_list_id;
	// 财政领用入库结余结转--结余明细明细表
	private String czinstore_detail_list_id;
	private FSplitPane czinstoresplitpane;
	private FPanel czinstoredownpane;
	private FListPanel flp_czinstore_main;
	/**
	 * Detail list queried by the clicked row's printery_id with kind 9.
	 */
	private FListPanel flp_czinstore_detail;
	public FPageRoller czinstore_pageRoller;
	public int czinstore_pageRows = 20;
	public int czinstore_pageIndex = 1;

	/**
	 * Toolbar button ids passed to Util.setButtonVisiable together with the module id. BUT_SEARCH
	 * is set visible in every state handled in this class, while BUT_JZJY and BUT_NEXTYEAR are
	 * always set to opposite visibilities.
	 */
	private static final String BUT_SEARCH = "400012001";
	private static final String BUT_JZJY = "400012002";
	private static final String BUT_NEXTYEAR = "400012003";

	// 初始化该模块窗口panel
	public void initize() {

		// All of initize runs in one try block. If any step throws, the rest is skipped: fields
		// not yet assigned stay null, the root panel is not added and setVisible is never reached.
		try {
			// The layout comes from an XML descriptor on the classpath, and panel_main names the
			// root control inside it.
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/endyear/xml/UI_EndYear_Main.xml");
			this.panel = (FPanel) factory.createControlById("panel_main");

			// The service is looked up by bean name from a Spring bean factory built from an XML
			// configuration file.
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/endyear/conf/EndYear_Conf.xml");
			endYearBean = (IBS_EndYear) factoryBean.getBean("UnTax.EndYear_Service");

			// The tabbed pane's indexes are the keys every switch in this class dispatches on.
			// Index 0 has no case anywhere, so actions on that tab do nothing.
			tabbedpane = (FTabbedPane) panel.getSubControl("tabbedpane1");

			// 结余数据查询
			BALANCE_LIST_TABLE_ID = ConfigUtil.getStrViewObject("billendyear",
					"BALANCE_LIST_TABLE_ID");
			// Each tab's list ids come from the billendyear configuration group. They must be read
			// before the FListPanel.create calls further down that consume them.
			distri_list_table_id = ConfigUtil.getStrViewObject("billendyear",
					"distri_list_table_id");
			putsale_list_table_id = ConfigUtil.getStrViewObject("billendyear",
					"putsale_list_table_id");
			unitputsale_list_table_id = ConfigUtil.getStrViewObject(
					"billendyear", "unitputsale_list_table_id");
			receive_list_table_id = ConfigUtil.getStrViewObject("billendyear",
					"receive_list_table_id");
			instore_list_table_id = ConfigUtil.getStrViewObject("billendyear",
					"instore_list_table_id");
			dispatch_list_table_id = ConfigUtil.getStrViewObject("billendyear",
					"dispatch_list_table_id");
			accreditprint_list_table_id = ConfigUtil.getStrViewObject(
					"billendyear", "accreditprint_list_table_id");
			allowprint_list_table_id = ConfigUtil.getStrViewObject(
					"billendyear", "allowprint_list_table_id");
			czinstore_list_table_id = ConfigUtil.getStrViewObject(
					"billendyear", "czinstore_list_table_id");

			// Main and detail list ids for the status "1" split of each tab, read as a pair per
			// tab.
			distri_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"distri_main_list_id");
			distri_detail_list_id = ConfigUtil.getStrViewObject("billendyear",
					"distri_detail_list_id");

			putsale_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"putsale_main_list_id");
			putsale_detail_list_id = ConfigUtil.getStrViewObject("billendyear",
					"putsale_detail_list_id");

			receive_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"receive_main_list_id");
			receive_detail_list_id = ConfigUtil.getStrViewObject("billendyear",
					"receive_detail_list_id");

			instore_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"instore_main_list_id");
			instore_detail_list_id = ConfigUtil.getStrViewObject("billendyear",
					"instore_detail_list_id");

			dispatch_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"dispatch_main_list_id");
			dispatch_detail_list_id = ConfigUtil.getStrViewObject("billendyear",
					"dispatch_detail_list_id");

			accreditprint_main_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "accreditprint_main_list_id");
			accreditprint_detail_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "accreditprint_detail_list_id");

			allowprint_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"allowprint_main_list_id");
			allowprint_detail_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "allowprint_detail_list_id");

			czinstore_main_list_id = ConfigUtil.getStrViewObject("billendyear",
					"czinstore_main_list_id");
			czinstore_detail_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "czinstore_detail_list_id");

			unitputsale_main_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "unitputsale_main_list_id");
			unitputsale_detail_list_id = ConfigUtil.getStrViewObject(
					"billendyear", "unitputsale_detail_list_id");

			// 默认选中第一个tab
			tabbedpane.setSelectedIndex(0);

			// Both buttons report to this panel through RefMouseAdapter, and mouseClicked tells
			// them apart by the source id.
			btn_saveDblink = (FButton) panel.getSubControl("btn_save");
			btn_saveDblink.addMouseListener(new RefMouseAdapter(this));
			btn_tran = (FButton) panel.getSubControl("btn_tran");
			btn_tran.addMouseListener(new RefMouseAdapter(this));
			ftf_Dblink_name = (FTextField) panel.getSubControl("dblinkn_ame");
			// Prefills the DB link field with the string the service currently stores.
			sDblink = endYearBean.searchDblinkString();
			ftf_Dblink_name.setValue(sDblink);

			// ===========================================================================================
			// 分配基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_distri_incomeunite = (FTreeAssistInput) panel
					.getSubControl("distri_incomeunite");
			fta_distri_billtype = (FTreeAssistInput) panel
					.getSubControl("distri_billtype");
			// The same steps repeat for each tab: fetch the filter inputs, create the balance list
			// and the main/detail lists from their configuration ids, add the balance list to the
			// tab's host panel, then bind the page roller.
			panel_distribute = new FListPanel();
			panel_distribute.create(distri_list_table_id);
			flp_distri_main = new FListPanel();
			flp_distri_main.create(distri_main_list_id);
			// Among the lists, only the main lists register a mouse listener here. That listener
			// is how a click on a main row reaches mouseClicked and loads the detail list.
			flp_distri_main.addMouseListener(new RefMouseAdapter(this));
			flp_distri_detail = new FListPanel();
			flp_distri_detail.create(distri_detail_list_id);
			FPanel panelOutTable = (FPanel) panel.getSubControl("distributelist");
			// The host panel lookup reuses the local panelOutTable variable for every tab that
			// follows.
			panelOutTable.add(panel_distribute);
			distri_pageRoller = (FPageRoller) panel
					.getSubControl("distribute_page_detail");
			// The roller's configured page size replaces the default of 20 before any query runs.
			distri_pageRows = distri_pageRoller.getPageRows();
			// Binds the roller to this panel's jump. searchInAction calls setRollable again as its
			// way of rerunning the status "0" query.
			distri_pageRoller.setRollable(this);

			// ===========================================================================================
			// 发售基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_putsale_incomeunite = (FTreeAssistInput) panel
					.getSubControl("putsale_incomeunite");
			fta_putsale_billtype = (FTreeAssistInput) panel
					.getSubControl("putsale_billtype");
			// Same wiring as distribute; put-sale has both income unit and bill type filters.
			panel_putsale = new FListPanel();
			panel_putsale.create(putsale_list_table_id);
			flp_putsale_main = new FListPanel();
			flp_putsale_main.create(putsale_main_list_id);
			flp_putsale_main.addMouseListener(new RefMouseAdapter(this));
			flp_putsale_detail = new FListPanel();
			flp_putsale_detail.create(putsale_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("putsalselist");
			panelOutTable.add(panel_putsale);
			putsale_pageRoller = (FPageRoller) panel
					.getSubControl("putsale_page_detail");
			putsale_pageRows = putsale_pageRoller.getPageRows();
			putsale_pageRoller.setRollable(this);

			// ===========================================================================================
			// 单位省领基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_unitputsale_incomeunite = (FTreeAssistInput) panel
					.getSubControl("unitputsale_incomeunite");
			fta_unitputsale_billtype = (FTreeAssistInput) panel
					.getSubControl("unitputsale_billtype");
			// Unit provincial put-sale follows the put-sale wiring, including its income unit
			// filter.
			panel_unitputsale = new FListPanel();
			panel_unitputsale.create(unitputsale_list_table_id);
			flp_unitputsale_main = new FListPanel();
			flp_unitputsale_main.create(unitputsale_main_list_id);
			flp_unitputsale_main.addMouseListener(new RefMouseAdapter(this));
			flp_unitputsale_detail = new FListPanel();
			flp_unitputsale_detail.create(unitputsale_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("unitputsalselist");
			panelOutTable.add(panel_unitputsale);
			unitputsale_pageRoller = (FPageRoller) panel
					.getSubControl("unitputsale_page_detail");
			unitputsale_pageRows = unitputsale_pageRoller.getPageRows();
			unitputsale_pageRoller.setRollable(this);

			// ===========================================================================================
			// 领用基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_receive_billtype = (FTreeAssistInput) panel
					.getSubControl("receive_billtype");
			// From receive onwards, each tab binds only a bill type input and no income unit.
			panel_receive = new FListPanel();
			panel_receive.create(receive_list_table_id);
			flp_receive_main = new FListPanel();
			flp_receive_main.create(receive_main_list_id);
			flp_receive_main.addMouseListener(new RefMouseAdapter(this));
			flp_receive_detail = new FListPanel();
			flp_receive_detail.create(receive_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("receivelist");
			panelOutTable.add(panel_receive);
			receive_pageRoller = (FPageRoller) panel
					.getSubControl("receive_page_detail");
			receive_pageRows = receive_pageRoller.getPageRows();
			receive_pageRoller.setRollable(this);

			// ===========================================================================================
			// 入库基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_instore_billtype = (FTreeAssistInput) panel
					.getSubControl("instore_billtype");
			// In-store wiring; apart from the missing income unit input, it matches the tabs
			// above.
			panel_instore = new FListPanel();
			panel_instore.create(instore_list_table_id);
			flp_instore_main = new FListPanel();
			flp_instore_main.create(instore_main_list_id);
			flp_instore_main.addMouseListener(new RefMouseAdapter(this));
			flp_instore_detail = new FListPanel();
			flp_instore_detail.create(instore_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("instorelist");
			panelOutTable.add(panel_instore);
			instore_pageRoller = (FPageRoller) panel
					.getSubControl("instore_page_detail");
			instore_pageRows = instore_pageRoller.getPageRows();
			instore_pageRoller.setRollable(this);

			// ===========================================================================================
			// 调拨基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_dispatch_billtype = (FTreeAssistInput) panel
					.getSubControl("dispatch_billtype");
			// Dispatch wiring, the same pattern with its own list ids and roller.
			panel_dispatch = new FListPanel();
			panel_dispatch.create(dispatch_list_table_id);
			flp_dispatch_main = new FListPanel();
			flp_dispatch_main.create(dispatch_main_list_id);
			flp_dispatch_main.addMouseListener(new RefMouseAdapter(this));
			flp_dispatch_detail = new FListPanel();
			flp_dispatch_detail.create(dispatch_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("dispatchlist");
			panelOutTable.add(panel_dispatch);
			dispatch_pageRoller = (FPageRoller) panel
					.getSubControl("dispatch_page_detail");
			dispatch_pageRows = dispatch_pageRoller.getPageRows();
			dispatch_pageRoller.setRollable(this);

			// ===========================================================================================
			// 授权印制基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_accreditprint_billtype = (FTreeAssistInput) panel
					.getSubControl("accreditprint_billtype");
			// Accredit-print wiring, the same pattern with its own list ids and roller.
			panel_accreditprint = new FListPanel();
			panel_accreditprint.create(accreditprint_list_table_id);
			flp_accreditprint_main = new FListPanel();
			flp_accreditprint_main.create(accreditprint_main_list_id);
			flp_accreditprint_main.addMouseListener(new RefMouseAdapter(this));
			flp_accreditprint_detail = new FListPanel();
			flp_accreditprint_detail.create(accreditprint_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("accreditprintlist");
			panelOutTable.add(panel_accreditprint);
			accreditprint_pageRoller = (FPageRoller) panel
					.getSubControl("accreditprint_page_detail");
			accreditprint_pageRows = accreditprint_pageRoller.getPageRows();
			accreditprint_pageRoller.setRollable(this);

			// ===========================================================================================
			// 准印单基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_allowprint_billtype = (FTreeAssistInput) panel
					.getSubControl("allowprint_billtype");
			// Allow-print wiring, the same pattern with its own list ids and roller.
			panel_allowprint = new FListPanel();
			panel_allowprint.create(allowprint_list_table_id);
			flp_allowprint_main = new FListPanel();
			flp_allowprint_main.create(allowprint_main_list_id);
			flp_allowprint_main.addMouseListener(new RefMouseAdapter(this));
			flp_allowprint_detail = new FListPanel();
			flp_allowprint_detail.create(allowprint_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("allowprintlist");
			panelOutTable.add(panel_allowprint);
			allowprint_pageRoller = (FPageRoller) panel
					.getSubControl("allowprint_page_detail");
			allowprint_pageRows = allowprint_pageRoller.getPageRows();
			allowprint_pageRoller.setRollable(this);

			// ===========================================================================================
			// 财政领用入库基础table面板先添加进去
			// -------------------------------------------------------------------------------------------
			fta_czinstore_billtype = (FTreeAssistInput) panel
					.getSubControl("czinstore_billtype");
			// Finance receive-in-store wiring, the last of the nine tabs.
			panel_czinstore = new FListPanel();
			panel_czinstore.create(czinstore_list_table_id);
			flp_czinstore_main = new FListPanel();
			flp_czinstore_main.create(czinstore_main_list_id);
			flp_czinstore_main.addMouseListener(new RefMouseAdapter(this));
			flp_czinstore_detail = new FListPanel();
			flp_czinstore_detail.create(czinstore_detail_list_id);
			panelOutTable = (FPanel) panel.getSubControl("czinstorelist");
			panelOutTable.add(panel_czinstore);
			czinstore_pageRoller = (FPageRoller) panel
					.getSubControl("czinstore_page_detail");
			czinstore_pageRows = czinstore_pageRoller.getPageRows();
			czinstore_pageRoller.setRollable(this);

			// ===========================================================================================
			// 结余数据查询 - 分配结余结转
			// -------------------------------------------------------------------------------------------
			distri_status = (FComboBox) panel.getSubControl("distri_status");
			// Each status combo reports changes through RefValueChange, which is how valueChanged
			// learns that a tab's view must be swapped.
			distri_status.addValueChangeListener(new RefValueChange(this));
			distributesplitpane = (FSplitPane) panel
					.getSubControl("distributesplit");
			distributedownpane = (FPanel) panel.getSubControl("distributedown");
			distributesplitpane.setTopComponent(panel_distribute);
			// A resize weight of 1 gives the top component all extra space, matching a split that
			// has no bottom component in the status "0" layout.
			distributesplitpane.setResizeWeight(1);
			distributesplitpane.setBottomComponent(null);
			// The split stays disabled while it holds a single list; valueChanged enables it when
			// the status "1" pair is shown.
			distributesplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 发售结余结转
			// -------------------------------------------------------------------------------------------
			putsale_status = (FComboBox) panel.getSubControl("putsale_status");
			// Same initial status "0" layout for put-sale: the balance list on top, no bottom
			// component, and the split disabled.
			putsale_status.addValueChangeListener(new RefValueChange(this));
			putsalesplitpane = (FSplitPane) panel
					.getSubControl("putsalesplit");
			putsaledownpane = (FPanel) panel.getSubControl("putsaledown");
			putsalesplitpane.setTopComponent(panel_putsale);
			putsalesplitpane.setResizeWeight(1);
			putsalesplitpane.setBottomComponent(null);
			putsalesplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 单位省领结余结转
			// -------------------------------------------------------------------------------------------
			unitputsale_status = (FComboBox) panel
					.getSubControl("unitputsale_status");
			// Same initial layout for unit provincial put-sale.
			unitputsale_status.addValueChangeListener(new RefValueChange(this));
			unitputsalesplitpane = (FSplitPane) panel
					.getSubControl("unitputsalesplit");
			unitputsaledownpane = (FPanel) panel.getSubControl("unitputsaledown");
			unitputsalesplitpane.setTopComponent(panel_unitputsale);
			unitputsalesplitpane.setResizeWeight(1);
			unitputsalesplitpane.setBottomComponent(null);
			unitputsalesplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 领用结余结转
			// -------------------------------------------------------------------------------------------
			receive_status = (FComboBox) panel.getSubControl("receive_status");
			// Same initial layout for receive.
			receive_status.addValueChangeListener(new RefValueChange(this));
			receivesplitpane = (FSplitPane) panel.getSubControl("receivesplit");
			receivedownpane = (FPanel) panel.getSubControl("receivedown");
			receivesplitpane.setTopComponent(panel_receive);
			receivesplitpane.setResizeWeight(1);
			receivesplitpane.setBottomComponent(null);
			receivesplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 入库结余结转
			// -------------------------------------------------------------------------------------------
			instore_status = (FComboBox) panel.getSubControl("instore_status");
			// Same initial layout for in-store.
			instore_status.addValueChangeListener(new RefValueChange(this));
			instoresplitpane = (FSplitPane) panel.getSubControl("instoresplit");
			instoredownpane = (FPanel) panel.getSubControl("instoredown");
			instoresplitpane.setTopComponent(panel_instore);
			instoresplitpane.setResizeWeight(1);
			instoresplitpane.setBottomComponent(null);
			instoresplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 调拨结余结转
			// -------------------------------------------------------------------------------------------
			dispatch_status = (FComboBox) panel
					.getSubControl("dispatch_status");
			// Same initial layout for dispatch.
			dispatch_status.addValueChangeListener(new RefValueChange(this));
			dispatchsplitpane = (FSplitPane) panel
					.getSubControl("dispatchsplit");
			dispatchdownpane = (FPanel) panel.getSubControl("dispatchdown");
			dispatchsplitpane.setTopComponent(panel_dispatch);
			dispatchsplitpane.setResizeWeight(1);
			dispatchsplitpane.setBottomComponent(null);
			dispatchsplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 授权印制结余结转
			// -------------------------------------------------------------------------------------------
			accreditprint_status = (FComboBox) panel
					.getSubControl("accreditprint_status");
			// Same initial layout for accredit-print.
			accreditprint_status.addValueChangeListener(new RefValueChange(this));
			accreditprintsplitpane = (FSplitPane) panel
					.getSubControl("accreditprintsplit");
			accreditprintdownpane = (FPanel) panel.getSubControl("accreditprintdown");
			accreditprintsplitpane.setTopComponent(panel_accreditprint);
			accreditprintsplitpane.setResizeWeight(1);
			accreditprintsplitpane.setBottomComponent(null);
			accreditprintsplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 准印单结余结转
			// -------------------------------------------------------------------------------------------
			allowprint_status = (FComboBox) panel
					.getSubControl("allowprint_status");
			// Same initial layout for allow-print.
			allowprint_status.addValueChangeListener(new RefValueChange(this));
			allowprintsplitpane = (FSplitPane) panel
					.getSubControl("allowprintsplit");
			allowprintdownpane = (FPanel) panel.getSubControl("allowprintdown");
			allowprintsplitpane.setTopComponent(panel_allowprint);
			allowprintsplitpane.setResizeWeight(1);
			allowprintsplitpane.setBottomComponent(null);
			allowprintsplitpane.setEnabled(false);

			// ===========================================================================================
			// 结余数据查询 - 财政领用入库结余结转
			// -------------------------------------------------------------------------------------------
			czinstore_status = (FComboBox) panel
					.getSubControl("czinstore_status");
			// Same initial layout for finance receive-in-store.
			czinstore_status.addValueChangeListener(new RefValueChange(this));
			czinstoresplitpane = (FSplitPane) panel
					.getSubControl("czinstoresplit");
			czinstoredownpane = (FPanel) panel.getSubControl("czinstoredown");
			czinstoresplitpane.setTopComponent(panel_czinstore);
			czinstoresplitpane.setResizeWeight(1);
			czinstoresplitpane.setBottomComponent(null);
			czinstoresplitpane.setEnabled(false);

			// The root panel is added only after all wiring is done. The module toolbar is created
			// right after it, so the visibility calls below have buttons to act on.
			this.add(panel);
			createToolBar();
			// Sizes the module to the full screen. The three calls that follow set the button
			// state for status "0": search and BUT_JZJY shown, BUT_NEXTYEAR hidden.
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

			// 设置工具条按钮状态
			Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(),
					BUT_SEARCH, true);
			Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(),
					BUT_JZJY, true);
			Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(),
					BUT_NEXTYEAR, false);

			// 切换tab时，根据该tab的结余状态改变toolbar上button的显示
			tabbedpane.addChangeListener(new ChangeListener() {

				// Runs on every tab change and sets the buttons from the newly selected tab's
				// status combo. A value of "0" shows BUT_JZJY and hides BUT_NEXTYEAR; any other
				// value does the reverse, and search is shown in both cases.
				public void stateChanged(ChangeEvent e) {

					// Index 0 matches none of the branches below, so selecting that tab leaves the
					// buttons as the previous tab left them.
					int currIndex = tabbedpane.getSelectedIndex();
					if (currIndex == 1) { // 分配结余结转
						if (distri_status.getValue().toString().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 2) { // 发售结余结转
						if (putsale_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 3) { // 单位省领结余结转
						if (unitputsale_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 4) { // 领用结余结转
						if (receive_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 5) { //入库结余结转
						if (instore_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 6) { //调拨结余结转
						if (dispatch_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 7) { //授权印制结余结转
						if (accreditprint_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 8) { //准印单结余结转
						if (allowprint_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					} else if (currIndex == 9) { //财政领用入库结余结转
						if (czinstore_status.getValue().equals("0")) {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, false);
						} else {
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_SEARCH, true);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_JZJY, false);
							Util.setButtonVisiable(getModuleID(),
									getToolbarPanel(), BUT_NEXTYEAR, true);
						}
					}
				}
			});
			// The panel is made visible only when every step above has succeeded.
			this.setVisible(true);
		} catch (Exception ex) {
			// Failures are printed to standard error and swallowed, so the caller of initize gets
			// no signal that setup stopped early.
			ex.printStackTrace();
			return;
		}
	}

	// ===========================================================================================
	// 查询结余结转数据
	// -------------------------------------------------------------------------------------------
	public int jump(int pageIndex, int pageRows) {
		// ret is reset before dispatch, so a tab whose status is not "0", or tab 0, makes jump
		// return 0.
		ret = 0;
		try {
			// Only status "0" views are paged. For other statuses the roller's call is ignored and
			// no query runs.
			int tabindex = tabbedpane.getSelectedIndex();
			switch (tabindex) {
			case 1: // 分配结余结转
				// The status value is converted with toString and compared with "0" before the
				// page fields are touched.
				if (distri_status.getValue().toString().equals("0")) {
					// The roller's page index and size are stored in the tab's fields before the
					// worker starts, because search is called with those fields from inside the
					// thread.
					distri_pageIndex = pageIndex;
					distri_pageRows = pageRows;
					// The query runs on a separate thread while a refreshing progress bar is
					// shown. The finally block disposes the bar whether search returns normally or
					// throws.
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(distri_pageIndex, distri_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					// The thread is started before show is called, so the query does not wait for
					// the progress bar to appear.
					d.start();
					pgbar.show();
				}
				break;
			case 2: // 发售
				// Same threaded pattern for put-sale, using its own page index and size fields.
				if (putsale_status.getValue().toString().equals("0")) {
					putsale_pageIndex = pageIndex;
					putsale_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(putsale_pageIndex, putsale_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 3: // 单位省领
				// Same threaded pattern for unit provincial put-sale.
				if (unitputsale_status.getValue().toString().equals("0")) {
					unitputsale_pageIndex = pageIndex;
					unitputsale_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(unitputsale_pageIndex,
									unitputsale_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 4: //领用
				// Same threaded pattern for receive.
				if (receive_status.getValue().toString().equals("0")) {
					receive_pageIndex = pageIndex;
					receive_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(receive_pageIndex, receive_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 5: // 入库
				// Same threaded pattern for in-store.
				if (instore_status.getValue().toString().equals("0")) {
					instore_pageIndex = pageIndex;
					instore_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(instore_pageIndex, instore_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 6: // 调拨
				// Same threaded pattern for dispatch.
				if (dispatch_status.getValue().toString().equals("0")) {
					dispatch_pageIndex = pageIndex;
					dispatch_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(dispatch_pageIndex, dispatch_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 7: // 授权印制
				// Same threaded pattern for accredit-print.
				if (accreditprint_status.getValue().toString().equals("0")) {
					accreditprint_pageIndex = pageIndex;
					accreditprint_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(accreditprint_pageIndex,
										accreditprint_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 8: // 准印单
				// Same threaded pattern for allow-print.
				if (allowprint_status.getValue().toString().equals("0")) {
					allowprint_pageIndex = pageIndex;
					allowprint_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(allowprint_pageIndex, allowprint_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			case 9: // 财政领用入库
				// Same threaded pattern for finance receive-in-store, the last tab jump handles.
				if (czinstore_status.getValue().toString().equals("0")) {
					czinstore_pageIndex = pageIndex;
					czinstore_pageRows = pageRows;
					final ProgressBar pgbar = ProgressBar.createRefreshing();
					Thread d = new Thread() {
						public void run() {
							try {
								ret = search(czinstore_pageIndex, czinstore_pageRows);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								pgbar.dispose();
							}
						}
					};
					d.start();
					pgbar.show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns ret as it stands when control gets here. search writes the total row count into
		// ret on the worker thread.
		return ret;
	}

	/**
	 * Acts on left single clicks, routed by the source control's id. A main list click loads its
	 * detail list, btn_save stores the DB link, and btn_tran runs the business year-end.
	 */
	public void mouseClicked(final MouseEvent e) {
		// Starts empty so that, if the reflective lookup fails, the method returns before any
		// comparison uses it.
		String id = "";
		try {
			// Events come from several control types, so getId is called reflectively. A source
			// without a public getId, or one whose call throws, is logged and the click is
			// ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// row, billData and user_id are shared scratch variables, reused by whichever branch below
		// matches.
		int row = 0;
		XMLData billData = null;
		String user_id = null;
		/***
		 * 结余数据查询--分配结余结转模块
		 */
		if (id.equalsIgnoreCase(flp_distri_main.getId())) {
			// Only the left button acts. A double click reports a count of 1 on its first event,
			// so it still loads the detail once.
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Reads the currently selected main row. If billkind, ien_id or
							// user_id is null, toString throws, and the catch logs the message and
							// returns, leaving the detail list unchanged.
							row = flp_distri_main.getCurrentRowIndex();
							billData = (XMLData) flp_distri_main
									.getDataByIndex(row);
							//根据票据种类、单位及用户来查询明细数据
							flp_distri_detail.setData(endYearBean
									.findDataListByName(
											billData.get("billkind").toString(),
											billData.get("ien_id").toString(),
											billData.get("user_id").toString(), "",
											"", 1));
						}
					} catch (Exception e1) {
						// Errors from the detail query are only logged through LogClient; no
						// message box is shown for detail loads.
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--发售结余结转模块 */
		else if (id.equalsIgnoreCase(flp_putsale_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							row = flp_putsale_main.getCurrentRowIndex();
							billData = (XMLData) flp_putsale_main
									.getDataByIndex(row);
							// Put-sale rows may lack user_id, so it falls back to an empty string
							// rather than failing the whole detail load.
							user_id = (billData.get("user_id") == null ? ""
									: billData.get("user_id").toString());
							//结余数据查询--发售结余结转明细表
							flp_putsale_detail.setData(endYearBean
									.findDataListByNameForPutSaleAndUnit(
											billData.get("billkind").toString(),
											billData.get("ien_id").toString(),
											user_id, "", "", 2));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--单位省领结余结转模块 */
		else if (id.equalsIgnoreCase(flp_unitputsale_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							row = flp_unitputsale_main.getCurrentRowIndex();
							billData = (XMLData) flp_unitputsale_main
									.getDataByIndex(row);
							user_id = (billData.get("user_id") == null ? ""
									: billData.get("user_id").toString());
							//结余数据查询--单位省领结余结转明细表
							flp_unitputsale_detail.setData(endYearBean
									.findDataListByNameForPutSaleAndUnit(
											billData.get("billkind").toString(),
											billData.get("ien_id").toString(),
											user_id, "", "", 3));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--领用结余结转模块 */
		else if (id.equalsIgnoreCase(flp_receive_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Receive detail is filtered by user only; the other string arguments
							// are passed empty.
							row = flp_receive_main.getCurrentRowIndex();
							billData = (XMLData) flp_receive_main
									.getDataByIndex(row);
							//结余数据查询--领用结余结转明细表,按用户查询
							flp_receive_detail.setData(endYearBean
									.findDataListByName("", "",
											billData.get("user_id").toString(),
											"", "", 4));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--入库结余结转模块 */
		else if (id.equalsIgnoreCase(flp_instore_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							row = flp_instore_main.getCurrentRowIndex();
							// In-store passes every filter empty with kind 5, so the detail shown
							// is the same for any clicked row.
							flp_instore_detail.setData(endYearBean
									.findDataListByName("", "", "", "", "", 5));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--调拨结余结转模块 */
		else if (id.equalsIgnoreCase(flp_dispatch_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Dispatch detail needs both user_id and region_id from the selected
							// row; a null in either ends the branch through the catch.
							row = flp_dispatch_main.getCurrentRowIndex();
							billData = (XMLData) flp_dispatch_main
									.getDataByIndex(row);
							//结余数据查询--调拨结余结转明细表,按用户及区划查询
							flp_dispatch_detail.setData(endYearBean
									.findDataListByName("", "",
											billData.get("user_id").toString(),
											"", billData.get("region_id").toString(), 6));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--授权印制结余结转模块 */
		else if (id.equalsIgnoreCase(flp_accreditprint_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Accredit-print detail is keyed on the row's printery_id, passed in
							// the fourth argument with kind 7.
							row = flp_accreditprint_main.getCurrentRowIndex();
							billData = (XMLData) flp_accreditprint_main
									.getDataByIndex(row);
							//授权印制结余结转按印制企业查询明细
							flp_accreditprint_detail.setData(endYearBean
									.findDataListByName("", "", "",
											billData.get("printery_id").toString(),
											"", 7));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--准印单结余结转模块 */
		else if (id.equalsIgnoreCase(flp_allowprint_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Allow-print detail runs with kind 8 and empty filters, without
							// reading the selected row.
							flp_allowprint_detail.setData(endYearBean
									.findDataListByName("", "", "", "", "", 8));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/*** 结余数据查询--财政领用入库结余结转模块 */
		else if (id.equalsIgnoreCase(flp_czinstore_main.getId())) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (e.getClickCount() == 1) {
							// Finance receive-in-store detail is keyed on printery_id, like
							// accredit-print, but with kind 9.
							row = flp_czinstore_main.getCurrentRowIndex();
							billData = (XMLData) flp_czinstore_main
									.getDataByIndex(row);
							//财政领用入库结余结转按印制企业查询明细
							flp_czinstore_detail.setData(endYearBean
									.findDataListByName("", "", "",
											billData.get("printery_id")
													.toString(), "", 9));
						}
					} catch (Exception e1) {
						LogClient.error(e1.getMessage());
						return;
					}
				}
			}
		}
		/** 保存DBlink连接字符串 */
		else if (id.equalsIgnoreCase("btn_save")) {
			// Save flow: a blank field is rejected with a prompt. Otherwise the stored string
			// decides between creating a new entry and updating the existing one.
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						if (ftf_Dblink_name.getValue().toString().trim().equals(
								"")) {
							new MessageBox("请输入已创建的DBlink连接字符串！").show();
						} else {
							// An empty stored string is taken to mean nothing is saved yet, so
							// saveDblinkString runs; any other stored value leads to
							// updateDblinkString. Both receive the trimmed field text.
							if (endYearBean.searchDblinkString().equals("")) {
								endYearBean.saveDblinkString(ftf_Dblink_name
										.getValue().toString().trim());
								new MessageBox("已成功创建DBlink连接字符串！").show();
							} else {
								endYearBean.updateDblinkString(ftf_Dblink_name
										.getValue().toString().trim());
								new MessageBox("已成功更新DBlink连接字符串！").show();
							}

						}
					} catch (Exception err) {
						// Errors from the save path are shown in a MessageBox built with the
						// message and the two int arguments this class uses for every error box.
						new MessageBox(err.getMessage(), 1, 1).show();
					}
				}
			}
		}
		/*** 业务数据年结 */
		else if (id.equalsIgnoreCase("btn_tran")) {
			// The business year-end runs on a left single click on btn_tran, with no confirmation
			// step before the service call.
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						// The whole business-data year-end is one service call. Success is
						// reported only if it returns without throwing.
						endYearBean.saveBusiness();
						new MessageBox("业务数据已成功年结！").show();
					} catch (Exception err) {
						new MessageBox(err.getMessage(), 1, 1).show();
					}
				}
			}
		}
	}

	/***
	 * 根据输入条件查询各种票据结余结转数据
	 */
	public int search(int pageIndex, int pageRows) {
		// Holds the total row count. It stays 0 for status "1", for an empty result, for tab 0,
		// when countnum is absent and when the service throws.
		int retCount = 0;
		// Reads the tab on the calling thread; when jump starts it from a worker thread, that is
		// the tab selected at that moment.
		int tabindex = tabbedpane.getSelectedIndex();
		switch (tabindex) {
		/*** 结余数据查询--分配结余结转模块 */
		case 1:
			// Status "0" fetches one page of balances into the tab's balance list; status "1"
			// fetches all carried-over results into the main list.
			if (distri_status.getValue().toString().equals("0")) {
				try {
					// Filters are converted from UI values to database values with an empty
					// default, then trimmed before being sent to the service.
					String incomeunite = Util.UIValueToDBValue(fta_distri_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_distri_billtype.getValue(), "").trim();
					// Bill process name for distribute; the status "1" branch below and
					// balance2over pass the same name.
					String billprocess = "untax_0_billdistribute";
					List list = endYearBean.getDistributeBalanceResults(pageIndex, pageRows, 
								billprocess, billtype, incomeunite);
					panel_distribute.setData(list);
					// The total row count comes back in the countnum column of the first row. For
					// example, a page whose first row carries countnum 57 sets retCount to 57,
					// which setTotalRows then gives the roller.
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						// A missing countnum leaves retCount at 0. A non-numeric value makes
						// Integer.parseInt throw NumberFormatException, which the catch shows in a
						// message box.
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum").toString());
					} else {
						retCount = 0;
					}
					// The total is set after the list, so the roller always reflects the query
					// that just filled the list.
					distri_pageRoller.setTotalRows(retCount);

				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (distri_status.getValue().toString().equals("1")) {
				try {
					String incomeunite = Util.UIValueToDBValue(fta_distri_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_distri_billtype.getValue(), "").trim();
					String billprocess = "untax_0_billdistribute";
					// typeFlag selects which carried-over results getOverBalanceResults returns;
					// across the tabs it runs from 1 to 9 in tab order.
					int typeFlag = 1;// 1:表示分配结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag, billprocess, billtype,
									incomeunite);
					// Status "1" is not paged: the whole result goes into the main list, and the
					// detail list keeps its old rows until a main row is clicked.
					flp_distri_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--发售结余结转模块 */
		case 2:
			if (putsale_status.getValue().toString().equals("0")) {
				try {
					// 发售业务
					String incomeunite = Util.UIValueToDBValue(fta_putsale_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_putsale_billtype.getValue(), "").trim();
					// Put-sale and unit provincial put-sale both send this process name; the
					// service method and typeFlag tell them apart.
					String billprocess = "UNTAX_0_BILLPUTSALE";
					List list = endYearBean.getPutsaleBalanceResults(pageIndex, pageRows, billprocess, billtype, 
							incomeunite);
					panel_putsale.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum").toString());
					} else {
						retCount = 0;
					}
					putsale_pageRoller.setTotalRows(retCount);

				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (putsale_status.getValue().toString().equals("1")) {
				try {
					String incomeunite = Util.UIValueToDBValue(fta_putsale_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_putsale_billtype.getValue(), "").trim();
					String billprocess = "UNTAX_0_BILLPUTSALE";
					int typeFlag = 2;// 2:表示发售结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_putsale_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--单位省领结余结转模块 */
		case 3:
			if (unitputsale_status.getValue().toString().equals("0")) {
				try {
					// 单位省领业务
					String incomeunite = Util.UIValueToDBValue(fta_unitputsale_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_unitputsale_billtype.getValue(), "").trim();
					String billprocess = "UNTAX_0_BILLPUTSALE";
					// Unit provincial put-sale has its own balance method, but is paged and
					// counted the same way as put-sale.
					List list = endYearBean.getUnitPutsaleBalanceResults(
							pageIndex, pageRows, billprocess, billtype,	incomeunite);
					panel_unitputsale.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum").toString());
					} else {
						retCount = 0;
					}
					unitputsale_pageRoller.setTotalRows(retCount);

				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (unitputsale_status.getValue().toString().equals("1")) {
				try {
					String incomeunite = Util.UIValueToDBValue(fta_unitputsale_incomeunite.getValue(), "").trim();
					String billtype = Util.UIValueToDBValue(fta_unitputsale_billtype.getValue(), "").trim();
					String billprocess = "UNTAX_0_BILLPUTSALE";
					int typeFlag = 3;// 3:表示单位省领结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_unitputsale_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--领用结余结转模块 */
		case 4:
			if (receive_status.getValue().toString().equals("0")) {
				try {
					// Receive sends only the bill type with its process name; there is no income
					// unit argument in the status "0" call.
					String billtype = Util.UIValueToDBValue(fta_receive_billtype.getValue(), "").trim();
					String billprocess = "UNTAX_BILLRECEIVE";
					List list = endYearBean.getReceiveBalanceResults(pageIndex, pageRows, 
								billprocess, billtype);
					panel_receive.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum").toString());
					} else {
						retCount = 0;
					}
					receive_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (receive_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_receive_billtype.getValue(), "").trim();
					String billprocess = "UNTAX_BILLRECEIVE";
					// Receive has no income unit control, so status "1" passes an empty string in
					// that position.
					String incomeunite = "";
					int typeFlag = 4;// 4:表示领用结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_receive_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--入库结余结转模块 */
		case 5:
			// In-store follows the receive pattern: a bill type only, and an empty income unit for
			// status "1".
			if (instore_status.getValue().toString().equals("0")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_instore_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLINSTORE";
					List list = endYearBean.getInstoreBalanceResults(pageIndex,
							pageRows, billprocess, billtype);
					panel_instore.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum")
									.toString());
					} else {
						retCount = 0;
					}
					instore_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (instore_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_instore_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLINSTORE";
					String incomeunite = "";
					int typeFlag = 5;// 5:表示部门入库结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_instore_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--调拨结余结转模块 */
		case 6:
			if (dispatch_status.getValue().toString().equals("0")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_dispatch_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLDISPATCH";
					List list = endYearBean.getDispatchBalanceResults(
							pageIndex, pageRows, billprocess, billtype);
					panel_dispatch.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum")
									.toString());
					} else {
						retCount = 0;
					}
					dispatch_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (dispatch_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_dispatch_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLDISPATCH";
					String incomeunite = "";
					int typeFlag = 6;// 6:表示调拨结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_dispatch_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--授权印制结余结转模块 */
		case 7:
			if (accreditprint_status.getValue().toString().equals("0")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_accreditprint_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLACCREDITPRINT";
					List list = endYearBean.getAccreditprintBalanceResults(
							pageIndex, pageRows, billprocess, billtype);
					panel_accreditprint.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum")
									.toString());
					} else {
						retCount = 0;
					}
					accreditprint_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (accreditprint_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_accreditprint_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLACCREDITPRINT";
					String incomeunite = "";
					int typeFlag = 7;// 7:表示授权印制结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_accreditprint_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--准印单结余结转模块 */
		case 8:
			if (allowprint_status.getValue().toString().equals("0")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_allowprint_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLALLOWPRINT";
					List list = endYearBean.getAllowprintBalanceResults(
							pageIndex, pageRows, billprocess, billtype);
					panel_allowprint.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum")
									.toString());
					} else {
						retCount = 0;
					}
					allowprint_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (allowprint_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_allowprint_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLALLOWPRINT";
					String incomeunite = "";
					int typeFlag = 8;// 8:表示准印单结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_allowprint_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		/*** 结余数据查询--财政领用入库结余结转模块 */
		case 9:
			if (czinstore_status.getValue().toString().equals("0")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_czinstore_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLACCREDITPRINT";
					List list = endYearBean.getCzinstoreBalanceResults(
							pageIndex, pageRows, billprocess, billtype);
					panel_czinstore.setData(list);
					if (list.size() > 0) {
						XMLData xdt = (XMLData) list.get(0);
						if (xdt.get("countnum") != null)
							retCount = Integer.parseInt(xdt.get("countnum")
									.toString());
					} else {
						retCount = 0;
					}
					czinstore_pageRoller.setTotalRows(retCount);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			} else if (czinstore_status.getValue().toString().equals("1")) {
				try {
					String billtype = Util.UIValueToDBValue(fta_czinstore_billtype
							.getValue(), "").trim();
					String billprocess = "UNTAX_BILLACCREDITPRINT";
					String incomeunite = "";
					int typeFlag = 9;// 9:表示财政领用入库结余结转
					List list = endYearBean.getOverBalanceResults(typeFlag,
							billprocess, billtype, incomeunite);
					flp_czinstore_main.setData(list);
				} catch (Exception err) {
					new MessageBox(err.getMessage(), 1, 1).show();
				}
			}
			break;
		}
		// jump stores this value in ret; searchInAction ignores it when it calls search for a
		// status other than "0".
		return retCount;
	}

	// 结余状态下拉框变化时切换列表面板及工具条按钮
	public void valueChanged(ValueChangeEvent e) {
		/**
		 * --------------------------------------分配结余结转
		 */
		if (e.getSource().equals(distri_status)) {
			// Status "0" restores the single balance list: it goes back on top, the bottom is
			// cleared, weight 1 gives the top all extra space, the divider is disabled, BUT_JZJY
			// is shown, BUT_NEXTYEAR is hidden and the roller is shown. Changing status only swaps
			// layout and buttons; no query runs until a search is triggered.
			if (distri_status.getValue().equals("0")) {
				distributesplitpane.setTopComponent(panel_distribute);
				distributesplitpane.setResizeWeight(1);
				distributesplitpane.setBottomComponent(null);
				distributesplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				distri_pageRoller.setVisible(true);

			} else if (distri_status.getValue().equals("1")) {
				// Status "1" enables the split first, then puts the main list on top and the
				// detail below. A weight of 0.5 shares extra space equally; the two buttons are
				// swapped and the roller is hidden because these results are not paged. Values
				// other than "0" and "1" change nothing.
				distributesplitpane.setEnabled(true);
				distributesplitpane.setTopComponent(flp_distri_main);
				distributesplitpane.setResizeWeight(0.5);
				distributesplitpane.setBottomComponent(flp_distri_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				distri_pageRoller.setVisible(false);
			}

		}
		/**
		 * --------------------------------------发售结余结转
		 */
		else if (e.getSource().equals(putsale_status)) {
			// Same status swap for put-sale, using its own split, lists and roller.
			if (putsale_status.getValue().equals("0")) {
				putsalesplitpane.setTopComponent(panel_putsale);
				putsalesplitpane.setResizeWeight(1);
				putsalesplitpane.setBottomComponent(null);
				putsalesplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				putsale_pageRoller.setVisible(true);
			} else if (putsale_status.getValue().equals("1")) {
				putsalesplitpane.setEnabled(true);
				putsalesplitpane.setTopComponent(flp_putsale_main);
				putsalesplitpane.setResizeWeight(0.5);
				putsalesplitpane.setBottomComponent(flp_putsale_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				putsale_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------领用结余结转
		 */
		else if (e.getSource().equals(receive_status)) {
			// Same status swap for receive.
			if (receive_status.getValue().equals("0")) {
				receivesplitpane.setTopComponent(panel_receive);
				receivesplitpane.setResizeWeight(1);
				receivesplitpane.setBottomComponent(null);
				receivesplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				receive_pageRoller.setVisible(true);
			} else if (receive_status.getValue().equals("1")) {
				receivesplitpane.setEnabled(true);
				receivesplitpane.setTopComponent(flp_receive_main);
				receivesplitpane.setResizeWeight(0.5);
				receivesplitpane.setBottomComponent(flp_receive_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				receive_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------部门入库结余结转
		 */
		else if (e.getSource().equals(instore_status)) {
			// Same status swap for in-store.
			if (instore_status.getValue().equals("0")) {
				instoresplitpane.setTopComponent(panel_instore);
				instoresplitpane.setResizeWeight(1);
				instoresplitpane.setBottomComponent(null);
				instoresplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				instore_pageRoller.setVisible(true);
			} else if (instore_status.getValue().equals("1")) {
				instoresplitpane.setEnabled(true);
				instoresplitpane.setTopComponent(flp_instore_main);
				instoresplitpane.setResizeWeight(0.5);
				instoresplitpane.setBottomComponent(flp_instore_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				instore_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------调拨结余结转
		 */
		else if (e.getSource().equals(dispatch_status)) {
			// Same status swap for dispatch.
			if (dispatch_status.getValue().equals("0")) {
				dispatchsplitpane.setTopComponent(panel_dispatch);
				dispatchsplitpane.setResizeWeight(1);
				dispatchsplitpane.setBottomComponent(null);
				dispatchsplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				dispatch_pageRoller.setVisible(true);
			} else if (dispatch_status.getValue().equals("1")) {
				dispatchsplitpane.setEnabled(true);
				dispatchsplitpane.setTopComponent(flp_dispatch_main);
				dispatchsplitpane.setResizeWeight(0.5);
				dispatchsplitpane.setBottomComponent(flp_dispatch_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				dispatch_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------授权印制结余结转
		 */
		else if (e.getSource().equals(accreditprint_status)) {
			// Same status swap for accredit-print.
			if (accreditprint_status.getValue().equals("0")) {
				accreditprintsplitpane.setTopComponent(panel_accreditprint);
				accreditprintsplitpane.setResizeWeight(1);
				accreditprintsplitpane.setBottomComponent(null);
				accreditprintsplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				accreditprint_pageRoller.setVisible(true);
			} else if (accreditprint_status.getValue().equals("1")) {
				accreditprintsplitpane.setEnabled(true);
				accreditprintsplitpane.setTopComponent(flp_accreditprint_main);
				accreditprintsplitpane.setResizeWeight(0.5);
				accreditprintsplitpane.setBottomComponent(flp_accreditprint_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				accreditprint_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------准印单结余结转
		 */
		else if (e.getSource().equals(allowprint_status)) {
			// Same status swap for allow-print.
			if (allowprint_status.getValue().equals("0")) {
				allowprintsplitpane.setTopComponent(panel_allowprint);
				allowprintsplitpane.setResizeWeight(1);
				allowprintsplitpane.setBottomComponent(null);
				allowprintsplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				allowprint_pageRoller.setVisible(true);
			} else if (allowprint_status.getValue().equals("1")) {
				allowprintsplitpane.setEnabled(true);
				allowprintsplitpane.setTopComponent(flp_allowprint_main);
				allowprintsplitpane.setResizeWeight(0.5);
				allowprintsplitpane.setBottomComponent(flp_allowprint_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				allowprint_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------财政领用入库结余结转
		 */
		else if (e.getSource().equals(czinstore_status)) {
			// Same status swap for finance receive-in-store.
			if (czinstore_status.getValue().equals("0")) {
				czinstoresplitpane.setTopComponent(panel_czinstore);
				czinstoresplitpane.setResizeWeight(1);
				czinstoresplitpane.setBottomComponent(null);
				czinstoresplitpane.setEnabled(false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, false);
				czinstore_pageRoller.setVisible(true);
			} else if (czinstore_status.getValue().equals("1")) {
				czinstoresplitpane.setEnabled(true);
				czinstoresplitpane.setTopComponent(flp_czinstore_main);
				czinstoresplitpane.setResizeWeight(0.5);
				czinstoresplitpane.setBottomComponent(flp_czinstore_detail);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_SEARCH, true);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_JZJY, false);
				Util.setButtonVisiable(this.getModuleID(), this.getToolbarPanel(), BUT_NEXTYEAR, true);
				czinstore_pageRoller.setVisible(false);
			}
		}
		/**
		 * --------------------------------------单位省领结余结转
		 */
		 else if (e.getSource().equals(unitputsale_status)) {
		 // Unit provincial put-sale is checked last. Each branch compares the event source with a
		 // different combo, so the order of the branches does not change which one runs.
		 if (unitputsale_status.getValue().equals("0")) {
			unitputsalesplitpane.setTopComponent(panel_unitputsale);
			unitputsalesplitpane.setResizeWeight(1);
			unitputsalesplitpane.setBottomComponent(null);
			unitputsalesplitpane.setEnabled(false);
			Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_SEARCH, true);
			Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_JZJY, true);
			Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_NEXTYEAR, false);
			unitputsale_pageRoller.setVisible(true);
		 } else if (unitputsale_status.getValue().equals("1")) {
			 unitputsalesplitpane.setEnabled(true);
			 unitputsalesplitpane.setTopComponent(flp_unitputsale_main);
			 unitputsalesplitpane.setResizeWeight(0.5);
			 unitputsalesplitpane.setBottomComponent(flp_unitputsale_detail);
			 Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_SEARCH, true);
			 Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_JZJY, false);
			 Util.setButtonVisiable(this.getModuleID(), this
				 .getToolbarPanel(), BUT_NEXTYEAR, true);
			 unitputsale_pageRoller.setVisible(false);
		 }
		 }
		

	}

	/***
	 * 结余数据查询--结余结转功能
	 */
	public void balance2over() {
		// Carries over the selected tab's balance at most once: is_BalanceOver with the tab's flag
		// is checked first, and if it reports true, only a notice is shown.
		int tabindex = tabbedpane.getSelectedIndex();
		switch (tabindex) {
		case 1: // 分配结余结转
			try {
				// The flag passed here equals the tab index, the same numbering search uses as
				// typeFlag.
				if (!endYearBean.is_BalanceOver(1)) {
					// The carry method receives the same bill process name that search sends for
					// this tab.
					endYearBean.carryDistributeBalanceOver("untax_0_billdistribute");
					new MessageBox("已成功进行分配结余结转！").show();
				} else {
					new MessageBox("分配结余结转已完成！").show();
				}
			} catch (Exception err) {
				// Service errors are shown in the error message box and the switch exits; no state
				// in this panel is changed.
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 2: // 发售结余结转
			try {
				if (!endYearBean.is_BalanceOver(2)) {
					endYearBean.carryPutsaleBalanceOver("UNTAX_0_BILLPUTSALE");
					new MessageBox("已成功进行发售结余结转！").show();
				} else {
					new MessageBox("发售结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 3: // 单位省领结余结转
			try {
				if (!endYearBean.is_BalanceOver(3)) {
					// Unit provincial put-sale shares the put-sale process name but uses its own
					// carry method.
					endYearBean.carryUnitPutsaleBalanceOver("UNTAX_0_BILLPUTSALE");
					new MessageBox("已成功进行单位省领结余结转！").show();
				} else {
					new MessageBox("单位省领结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 4: // 领用结余结转
			try {
				if (!endYearBean.is_BalanceOver(4)) {
					endYearBean.carryReceiveBalanceOver("UNTAX_BILLRECEIVE");
					new MessageBox("已成功进行领用结余结转！").show();
				} else {
					new MessageBox("领用结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 5: // 部门入库结余结转
			try {
				if (!endYearBean.is_BalanceOver(5)) {
					endYearBean.carryInstoreBalanceOver("UNTAX_BILLINSTORE");
					new MessageBox("已成功进行入库结余结转！").show();
				} else {
					new MessageBox("入库结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 6: // 调拨结余结转
			try {
				if (!endYearBean.is_BalanceOver(6)) {
					endYearBean.carryDispatchBalanceOver("UNTAX_BILLDISPATCH");
					new MessageBox("已成功进行调拨结余结转！").show();
				} else {
					new MessageBox("调拨结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 7: // 授权印制结余结转
			try {
				if (!endYearBean.is_BalanceOver(7)) {
					endYearBean
							.carryAccreditprintBalanceOver("UNTAX_BILLACCREDITPRINT");
					new MessageBox("已成功进行授权印制结余结转！").show();
				} else {
					new MessageBox("授权印制结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 8: // 准印单结余结转
			try {
				if (!endYearBean.is_BalanceOver(8)) {
					endYearBean.carryAllowprintBalanceOver("UNTAX_BILLALLOWPRINT");
					new MessageBox("已成功进行准印单结余结转！").show();
				} else {
					new MessageBox("准印单结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 9: // 财政领用入库结余结转
			try {
				if (!endYearBean.is_BalanceOver(9)) {
					endYearBean.carryCzinstoreBalanceOver("UNTAX_BILLACCREDITPRINT");
					new MessageBox("已成功进行财政领用入库结余结转！").show();
				} else {
					new MessageBox("财政领用入库结余结转已完成！").show();
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		}
	}

	/***
	 * 结余数据查询--转下年功能
	 */
	public void balance2nextyear() {
		int tabindex = tabbedpane.getSelectedIndex();
		// Workflow code handed to UINodeNew; tab 0 leaves it empty. Put-sale and unit provincial
		// put-sale share one code, and so do accredit-print and finance receive-in-store.
		String wf = "";
		switch (tabindex) {
		case 1: // 分配结余结转
			wf = "400009";
			break;
		case 2: // 发售结余结转
			wf = "400008";
			break;
		case 3: // 单位省领结余结转
			wf = "400008";
			break;
		case 4: // 领用结余结转
			wf = "400007";
			break;
		case 5: // 部门入库结余结转
			wf = "400006";
			break;
		case 6: // 调拨结余结转
			wf = "400004";
			break;
		case 7: // 授权印制结余结转
			wf = "400003";
			break;
		case 8: // 准印单结余结转
			wf = "400002";
			break;
		case 9: // 财政领用入库结余结转
			wf = "400003";
			break;
		}

		// Constructing UINodeNew with this panel and the code is the whole action; the new object
		// is not kept in any field.
		new UINodeNew(this, wf);
	}

	/**
	 * 票据信息转入下一年
	 */
	public void billInfoBalance(String moduleId) {
		// Moves the selected tab's carried-over data into the new year. The int returned by
		// insertNewYearDatas decides the outcome: 0 reports the year-end as already done, 2
		// reports that no carry-over was made, and any other value goes on to the remaining steps.
		int tabindex = tabbedpane.getSelectedIndex();
		switch (tabindex) {
		case 1: // 分配结余结转
			try {
				// For distribute, nothing runs unless the status combo is on "1", the carried-over
				// view.
				if (distri_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(1, moduleId);
					if (flag == 0) {
						new MessageBox("分配票据年结已完成！").show();
					} else {
						if (flag != 2) {
							// Each new main record id is passed to add with INPUT and then to
							// audit with NEXT, in that order, giving the same table name for both
							// table arguments.
							List mainChrIds = endYearBean.getMainTableChrId("UNTAX_0_BILLDISTRIBUTE","");
							for (int i = 0; i < mainChrIds.size(); i++) {
								String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
								endYearBean.add(chr_id, moduleId, "INPUT", "新增","UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
								endYearBean.audit(chr_id, moduleId, "NEXT", "确认","UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");
							}
							// The year balance update for kind 1 runs only after every main record
							// has been added and audited.
							endYearBean.updateBillYearBalanceDatas("", "", "","", "", "", "", 1);
							new MessageBox("分配票据年结已成功完成！").show();
						} else {
							new MessageBox("分配票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				// On any failure, the new-year main and detail rows for kind 1 are removed through
				// deleteMainAndDetailTableDatas before the error is shown.
				endYearBean.deleteMainAndDetailTableDatas(1);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 2: // 发售结余结转
			try {
				if (putsale_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(2, moduleId); 
					if (flag == 0) {
						new MessageBox("发售票据年结已完成！").show();
					} else {
						if (flag != 2) {
							// Put-sale takes the main records whose code does not start with 003,
							// and the unit provincial tab takes those that do, so the two tabs
							// divide one table between them.
							List mainChrIds = endYearBean.getPutSaleMainTableChrId(" and d.chr_code not like '003%'");
							for (int i = 0; i < mainChrIds.size(); i++) {
								String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
								endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_0_BILLPUTSALE",
										"UNTAX_0_BILLPUTSALE");
								endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_0_BILLPUTSALE",
										"UNTAX_0_BILLPUTSALE");
							}
							endYearBean.updateBillYearBalanceDatas("", "", "",	"", "", "", "", 2);
							new MessageBox("发售票据年结已成功完成！").show();
						} else {
							new MessageBox("发售票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(2);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 3: // 单位省领结余结转
			try {
				if (unitputsale_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(3, moduleId);
					if (flag == 0) {
						new MessageBox("单位省领票据年结已完成！").show();
					} else {
						if (flag != 2) {
							// The complementary filter to put-sale's, selecting only records whose
							// code starts with 003.
							List mainChrIds = endYearBean.getPutSaleMainTableChrId(" and d.chr_code like '003%'");
							for (int i = 0; i < mainChrIds.size(); i++) {
								String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
								endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_0_BILLPUTSALE",
										"UNTAX_0_BILLPUTSALE");
								endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_0_BILLPUTSALE",
										"UNTAX_0_BILLPUTSALE");
							}
							endYearBean.updateBillYearBalanceDatas("", "", "", "", "", "", "", 3);
							new MessageBox("单位省领票据年结已成功完成！").show();
						} else {
							new MessageBox("单位省领票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(3);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 4: // 领用结余结转
			try {
				if (receive_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(4, moduleId);
					if (flag == 0) {
						new MessageBox("领用票据年结已完成！").show();
					} else {
						if (flag != 2) {
							// Receive uses the generic main-id lookup with an empty extra
							// condition.
							List mainChrIds = endYearBean.getMainTableChrId("UNTAX_BILLRECEIVE","");
							for (int i = 0; i < mainChrIds.size(); i++) {
								String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
								endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_BILLRECEIVE","UNTAX_BILLRECEIVE");
								endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_BILLRECEIVE","UNTAX_BILLRECEIVE");
							}
							// Receive also calls insertAreaDatas with kind 4 after the workflow
							// loop and before the balance update.
							endYearBean.insertAreaDatas(4);
							endYearBean.updateBillYearBalanceDatas("", "", "","", "", "", "", 4);
							new MessageBox("领用票据年结已成功完成！").show();
						} else {
							new MessageBox("领用票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(4);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 5: // 部门入库结余结转
			try {
				if (instore_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(5, moduleId);
					if (flag == 0) {
						new MessageBox("入库票据年结已完成！").show();
						// In-store returns directly on flag 0 and on flag 2, ending the method
						// instead of using if/else.
						return;
					}
					// Any flag other than 0 and 2 runs the add/audit loop for the in-store main
					// records.
					if (flag != 2) {
						List mainChrIds = endYearBean.getMainTableChrId("UNTAX_BILLINSTORE","");
						for (int i = 0; i < mainChrIds.size(); i++) {
							String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
							endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_BILLINSTORE","UNTAX_BILLINSTORE");
							endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_BILLINSTORE","UNTAX_BILLINSTORE");
						}
					} else {
						new MessageBox("入库票据未进行结余结转！").show();
						return;
					}
				}
				endYearBean.insertAreaDatas(5);
				endYearBean.updateBillYearBalanceDatas("", "", "","", "", "", "", 5);
				new MessageBox("入库票据年结已成功完成！").show();
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(5);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 6: // 调拨结余结转
			try {
				if (dispatch_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(6, moduleId);
					if (flag == 0) {
						new MessageBox("调拨票据年结已完成！").show();
						return;
					}
					if (flag != 2) {
						List mainChrIds = endYearBean.getMainTableChrId("UNTAX_BILLDISPATCH","");
						for (int i = 0; i < mainChrIds.size(); i++) {
							String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
							endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_BILLDISPATCH","UNTAX_BILLDISPATCH");
							endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_BILLDISPATCH","UNTAX_BILLDISPATCH");
						}
					} else {
						new MessageBox("调拨票据未进行结余结转！").show();
						return;
					}
				}
				endYearBean.insertAreaDatas(6);
				endYearBean.updateBillYearBalanceDatas("", "", "", "", "", "", "", 6);
				new MessageBox("调拨票据年结已成功完成！").show();
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(6);
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 7: // 授权印制结余结转
			try {
				if (accreditprint_status.getValue().toString().equals("1")) {
					// Accredit-print has no workflow loop: after insertNewYearDatas, it only
					// inserts area data and updates the balance table.
					int flag = endYearBean.insertNewYearDatas(7, moduleId);
					if (flag == 0) {
						new MessageBox("授权印制票据年结已完成！").show();
					} else {
						if (flag != 2) {
							endYearBean.insertAreaDatas(7);
							endYearBean.updateBillYearBalanceDatas("", "", "","", "", "", "", 7);
							new MessageBox("授权印制票据年结已成功完成！").show();
						} else {
							new MessageBox("授权印制票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				// Unlike most tabs, this catch only shows the error and does not call
				// deleteMainAndDetailTableDatas.
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		case 8: // 准印单结余结转
			try {
				if (allowprint_status.getValue().toString().equals("1")) {
					int flag = endYearBean.insertNewYearDatas(8, moduleId);
					if (flag == 0) {
						new MessageBox("准印单票据年结已完成！").show();
					} else {
						if (flag != 2) {
							// Allow-print runs the same add/audit loop as distribute, against
							// UNTAX_BILLALLOWPRINT.
							List mainChrIds = endYearBean.getMainTableChrId("UNTAX_BILLALLOWPRINT","");
							for (int i = 0; i < mainChrIds.size(); i++) {
								String chr_id = ((XMLData) mainChrIds.get(i)).get("chr_id").toString();
								endYearBean.add(chr_id, moduleId, "INPUT", "新增", "UNTAX_BILLALLOWPRINT","UNTAX_BILLALLOWPRINT");
								endYearBean.audit(chr_id, moduleId, "NEXT", "确认", "UNTAX_BILLALLOWPRINT","UNTAX_BILLALLOWPRINT");
							}
							endYearBean.updateBillYearBalanceDatas("", "", "", "", "", "", "", 8);
							new MessageBox("准印单票据年结已成功完成！").show();
						} else {
							new MessageBox("准印单票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				endYearBean.deleteMainAndDetailTableDatas(8);
				new MessageBox( err.getMessage(), 1, 1).show();
			}
			break;
		case 9: // 财政领用入库结余结转
			try {
				if (czinstore_status.getValue().toString().equals("1")) {
					// Finance receive-in-store has no workflow loop either; it goes from
					// insertNewYearDatas straight to the area and balance steps.
					int flag = endYearBean.insertNewYearDatas(9, moduleId);
					if (flag == 0) {
						new MessageBox("财政领用入库票据年结已完成！").show();
					} else {
						if (flag != 2) {
							endYearBean.insertAreaDatas(8);
							endYearBean.updateBillYearBalanceDatas("", "", "","", "", "", "", 9);
							new MessageBox("财政领用入库票据年结已成功完成！").show();
						} else {
							new MessageBox("财政领用入库票据未进行结余结转！").show();
						}
					}
				}
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
			break;
		}
	}
	
	/***
	 * 根据不同的结余结转状态进行条件查询
	 */
	public void searchInAction() {
		// Reruns the query for the selected tab. Status "0" calls setRollable again on a worker
		// thread behind a progress bar instead of calling search itself; any other status calls
		// search(0, 0) directly on the calling thread.
		int tabindex = tabbedpane.getSelectedIndex();
		switch (tabindex){
		case 1://分配结余结转
			if (distri_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							// UI_EndYear_Main.this is needed because a plain this inside the
							// anonymous Thread would refer to the thread.
							distri_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				// The status "1" branch of search ignores the page arguments, so zeros are passed.
				search(0,0);
			}
			break;
		case 2: // 发售结余结转	
			// Same rerun pattern for put-sale; the remaining tabs repeat it with their own roller
			// and combo.
			if (putsale_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							putsale_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 3: // 单位省领结余结转
			if (unitputsale_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							unitputsale_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 4: //领用结余结转
			if (receive_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							receive_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 5: //入库结余结转
			if (instore_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							instore_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 6: //调拨结余结转
			if (dispatch_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							dispatch_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 7: // 授权印制结余结转
			if (accreditprint_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							accreditprint_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 8: // 准印单结余结转
			if (allowprint_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							allowprint_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		case 9: // 财政领用入库结余结转
			if (czinstore_status.getValue().toString().equals("0")) {
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread d = new Thread() {
					public void run() {
						try {
							czinstore_pageRoller.setRollable(UI_EndYear_Main.this);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}
				};
				d.start();
				pgbar.show();
			}else{
				search(0,0);
			}
			break;
		}
	}
	
}
