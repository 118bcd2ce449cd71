/*
 * Swing screen for central payment of withheld amounts. Status 001 lists withholding templets not
 * yet centrally paid, and status 002 lists collections already paid. Selecting a row fills the
 * detail table and two person tables, one for persons whose amounts were collected and one for
 * persons whose amounts were not. initize builds every control from an XML layout and view
 * objects, sets status 001, runs refreshDb and then registers the listeners. refreshDb and
 * showDetail both branch on the same cbxStatus value. valueChanged rearranges the split panes,
 * filters and toolbar buttons whenever the status changes, and Print records and prints the bill
 * for the first checked collection.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FSplitPane;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import org.springframework.beans.BeansException;

/**
 * 代扣缴款集中缴款主界面定义
 */
public class UI_SupplyCollectIn_Main extends UI_CollectionFrame implements Rollable {
	
	private static final long serialVersionUID = -2319706623606307719L;
	
	/**
	 * 封面：查询表
	 */
	private FQueryPanel qTable;
	/**
	 * 封面：未集中缴款列表
	 */
	public FListPanel lTable;
	/**
	 * 封面：未集中缴款代扣缴款征收项目列表表
	 */
	private FListPanel dTable;
	/**
	 * 封面：未集中缴款征收人员列表表
	 */
	private FListPanel lfTable;
	/**
	 * 封面：未集中缴款未征收人员列表表
	 */
	private FListPanel riTable;
	/**
	 * 主表：集中缴款主体信息
	 */
	public FListPanel coTable;
	/**
	 * 主表：集中缴款明细信息
	 */
	private FListPanel cdTable;
	/**
	 * 核心选项:查询开始时间
	 */
	private FTimeChooser time_BgnDate;
	/**
	 * 核心选项:查询结束时间
	 */
	private FTimeChooser time_EndDate;
	/**
	 * 核心选项:打印查看第一次标志
	 */
	public int iTimes = 1;
	/**
	 * 核心选项:主列表开始行
	 */
	public int iPageIndex;
	/**
	 * Paging control for the main list. initize copies its page size into iPageRows, and it pages
	 * through this frame's jump method.
	 */
	public FPageRoller fprRoller;
	/**
	 * 核心选项:主列表每页行数
	 */
	public int iPageRows = 2;
	/**
	 * 核心选项:明细开始行
	 */
	public int liPageIndex;
	public FPageRoller lfprRoller;
	/**
	 * 核心选项:明细每页行数
	 */
	public int liPageRows = 2;
	/**
	 * 核心选项:未征收人员开始行
	 */
	public int riPageIndex;
	public FPageRoller rfprRoller;
	/**
	 * 核心选项:未征收人员每页行数
	 */
	public int riPageRows = 2;
	/**
	 * 缴款状态，001：未集中缴款，002：已集中缴款
	 */
	public FComboBox cbxStatus;
	/**
	 * 分解缴款状态，0=未打印 1=已打印
	 */
	public FComboBox isPrint; 
	/**
	 * 起始票据号
	 */
	private FTextField txt_BgnBillNo;
	/**
	 * The payer, inputer name, income status, bill type and income item filters are shown only
	 * while the status is 002; initize and the 001 branch of valueChanged hide them.
	 */
	private FTextField txt_payer;
	private FTextField txt_inputername;
	public FComboBox incomestatus; 
	/**
	 * 截止票据号
	 */
	private FTextField txt_EndBillNo;
	private FTreeAssistInput billtype; 
	private FTreeAssistInput incitem;
	/**
	 * 分隔条
	 */
	private FSplitPane splitpanel = null;
	/**
	 * msplitpanel holds the detail table above nsplitpanel, and nsplitpanel splits the two person
	 * tables left and right.
	 */
	private FSplitPane msplitpanel = null;
	private FSplitPane nsplitpanel = null;
	
	/**
	 * 提示信息
	 */
	private FLabel lblTask;
	/**
	 * 灰色标头信息
	 */
	private FLabel mainLabel;
	/**
	 * 灰色标头信息
	 */
	private FLabel leftLabel;
	/**
	 * 灰色标头信息
	 */
	private FLabel rightLabel;
	
	/**
	 * 集中缴款功能号 400003108004002
	 */
	private static final String BUTTON_COLLECT = "400003108004002";
	/**
	 * 集中缴款打印功能号 400003108004003
	 */
	private static final String BUTTON_PRINT = "400003108004003";
	/**
	 * 撤消集中缴款功能号 400003108004004
	 */
	private static final String BUTTON_UNDO = "400003108004004";
	/**
	 * 重打票据功能号 400003108004005
	 */
	private static final String BUTTON_REPRINT = "400003108004005";
	/**
	 * 废止票据功能号 400003108004006
	 */
	private static final String BUTTON_ERASE = "400003108004006";
	/**
	 * 废止打印功能号 400003108004007
	 */
	private static final String BUTTON_ERASEPRINT = "400003108004007";
	

	/**
	 * All queries, person lookups, button-ID lookups and print records in this class go through
	 * this one instance.
	 */
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
	
	/**
	 * 初始化取得各个控件
	 */
	public void initize() {
		// Any exception while building is only printed, so a failure part-way leaves the frame
		// without its panel or toolbar.
		try {

			// The layout comes from an XML resource on the classpath, and each sub-control is
			// later fetched from the root panel by its id.
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/supplypersonnel/xml/UI_SupplyCollectIn_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// 获得主窗口的控件
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size comes from the roller, so the first refreshDb already requests the
			// configured page length instead of the default 2.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);
			
			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(255, 100, 1));
			leftLabel = (FLabel) panel.getSubControl("lbill");
			rightLabel = (FLabel) panel.getSubControl("rbill");
			mainLabel = (FLabel) panel.getSubControl("bill");
			
			// The query panel is built from a view object, and refreshDb reads its getData result
			// as the base set of query conditions.
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "collect_main"));
			qTable.setId("queryTable");
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_list"));
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_dlist"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable");
			panelOutTable.add(dTable);
			
			lfTable = new FListPanel();
			lfTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "collect_person"));
			lfTable.setId("lfTable");
			panelOutTable = (FPanel) panel.getSubControl("lfTable");
			panelOutTable.add(lfTable);
			
			riTable = new FListPanel();
			// riTable uses the same view object as lfTable; showDetail tells the two apart only by
			// the status value it sends.
			riTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "collect_person"));
			riTable.setId("riTable");
			panelOutTable = (FPanel) panel.getSubControl("riTable");
			panelOutTable.add(riTable);
			
			// coTable and cdTable are not added to any panel here; valueChanged places them in the
			// split panes when the status becomes 002.
			coTable = new FListPanel();
			coTable.create(ConfigUtil.getStrViewObject("collectdeal", "main_top"));
			coTable.setId("coTable");
			
			cdTable = new FListPanel();
			cdTable.create(ConfigUtil.getStrViewObject("collectdeal","main_bottom"));
			cdTable.setId("cdTable");
			
			// The controls are cast only when both exist and their class names equal FTimeChooser
			// exactly. If not, both fields stay null and refreshDb sends no date range.
			Control ctl1 = qTable.getSubControl("bgn_date");
			Control ctl2 = qTable.getSubControl("end_date");
			if(ctl1!=null 
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")
					&& ctl2!=null 
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")){
				time_BgnDate = (FTimeChooser)ctl1;
				time_EndDate = (FTimeChooser)ctl2;
				// Both dates start at the current time.
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}
			// The bill number fields use the same rule: both must be plain FTextField controls, or
			// both fields stay null.
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			if(ctl1!=null 
					&& ctl1.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")
					&& ctl2!=null 
					&& ctl2.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTextField")){
				txt_BgnBillNo = (FTextField)ctl1;
				txt_EndBillNo = (FTextField)ctl2;
			}	
			
			isPrint = (FComboBox) panel.getSubControl("isprint");
			txt_payer = (FTextField) panel.getSubControl("payer");
			txt_inputername = (FTextField) panel.getSubControl("inputername");
			incomestatus = (FComboBox) panel.getSubControl("incomestatus");
			billtype = (FTreeAssistInput) panel.getSubControl("billtype_id");
			incitem = (FTreeAssistInput) panel.getSubControl("incitem_id");
			splitpanel = (FSplitPane) panel.getSubControl("split");
			msplitpanel = (FSplitPane) panel.getSubControl("split3");
			nsplitpanel = (FSplitPane) panel.getSubControl("split2");
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");			
			// Status 001 is set before refreshDb, so the first load lists templets that are not
			// yet collected.
			cbxStatus.setValue("001");
			
			this.setStatusCbx(cbxStatus);
			// These filters apply only to collected bills and stay hidden until valueChanged
			// selects status 002.
			txt_BgnBillNo.setVisible(false);
			txt_EndBillNo.setVisible(false);
			isPrint.setVisible(false);
			txt_payer.setVisible(false);
			txt_inputername.setVisible(false);
			incomestatus.setVisible(false);
			billtype.setVisible(false);
			incitem.setVisible(false);
			
			// This first refresh raises iTimes from 1 to 2, and from then on jump refreshes when
			// the user pages.
			refreshDb();
			// The clicks are handled in mouseClicked, which tells the tables apart by their ids
			// set above: mainTable, listTable and coTable.
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));
			coTable.addMouseListener(new RefMouseAdapter(this));
			// Both combos register this frame, and valueChanged reads both values whenever either
			// changes.
			isPrint.addValueChangeListener(new RefValueChange(this));
			cbxStatus.addValueChangeListener(new RefValueChange(this));
			this.add(panel);
						
			 
			// The toolbar must exist before setButtonVisable runs, because that method looks its
			// buttons up in getToolbarPanel.
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			// This initial button set matches status 001: only the collect button is shown.
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_COLLECT, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNDO, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	
	/**
 	 * 按查询条件取数据并刷新列表
 	 * @return 总行数
    */
    public int refreshDb() {
    	// iTimes counts refreshes, and jump refreshes only once this counter is above 1.
    	iTimes++;
        XMLData xmlQuery = qTable.getData();
        // Page and filter keys go into a separate map, not into the object returned by getData.
        XMLData xmlWhere = new XMLData();
        xmlWhere.putAll(xmlQuery);
        // The page values come from the roller through jump; for example, jump(20, 10) sends
        // pageIndex "20" and pageRows "10".
        xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(iPageRows));
        int iCount = 0;
        
        // The wait cursor is reset in finally, so it is restored even when the query throws.
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
			// 取得时间
			if (time_BgnDate != null && time_EndDate != null) {
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}
			
			// 票据号范围
			if (txt_BgnBillNo != null && txt_EndBillNo != null){
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// The range is sent only when at least one end is not blank. Both keys are then
				// sent, so one of them may be an empty string.
				if(!bgn_sno.equals("") || !end_sno.equals("")){
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}
			
            /**
             * 未汇总缴款列表
             */
            if (cbxStatus.getValue().equals("001")) {
                // Status 001 asks for templets that are not collected and are marked collectable.
                xmlWhere.put("is_collect", "0");
                // 可征收状态
                xmlWhere.put("can_collect", "1");
                List lstData = op.getAllSupplyTempletbyUserID(xmlWhere);
                
                // The total comes from the first row's countnum, not from the page length. A page
                // of 10 rows carrying countnum 57 gives the roller 57 total rows.
                if (lstData != null && lstData.size() >= 1) {
                    XMLData xmlTmp = (XMLData)lstData.get(0);
                    iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
                } else {
                    lTable.removeData();
                    iCount = 0;
                }
                lTable.setData(lstData);
                fprRoller.setTotalRows(iCount);
                // The detail and person tables are cleared because the previous selection no
                // longer matches the new list.
                dTable.deleteAllRows();
                lfTable.deleteAllRows();
                riTable.deleteAllRows();
            } 
            /**
             * 已汇总缴款列表
             */
            else if (cbxStatus.getValue().equals("002")) {
            	List lstData = new ArrayList();
                // isPrint value "2" switches the source to erased collections; every other value
                // queries ordinary collections.
                if(isPrint.getValue().equals("2")){
                	 lstData = op.getEraseCollection(xmlWhere);
                }else{
             		 lstData = op.getCollection(xmlWhere);
           	    }
            	
                if (lstData != null && lstData.size() >= 1) {
                    XMLData xmlTmp = (XMLData)lstData.get(0);
                    iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
                } else {
                    coTable.removeData();
                    iCount = 0;
                }
                coTable.setData(lstData);
                fprRoller.setTotalRows(iCount);
                cdTable.deleteAllRows();
                lfTable.deleteAllRows();
                riTable.deleteAllRows();
        	}
        } catch (BeansException e) {
            // BeansException gets its own catch but is handled the same way as any other
            // exception: printed, then shown in a message box.
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 2, 1).show();
        } catch (Exception e) {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 2, 1).show();
        } finally {
            Global.mainFrame
                .setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Returns the total row count, or 0 when nothing matched or the query failed.
        return iCount;
    }
    
    /**
	 * 鼠标事件
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		
		String id = "";
		try {
			// The click source is read through a reflective getId, because the sources are
			// different control types. A source without the method is logged and the click is
			// ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		
		// A single left click on the templet list loads that templet's details.
		if (id.equalsIgnoreCase("mainTable")) { //代扣单列表
			if ((e.getButton() == MouseEvent.BUTTON1)
					&& (e.getClickCount() == 1)) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1)
							.show();
				}
			}
		} else if (id.equalsIgnoreCase("coTable")) { //缴款单列表
			if ((e.getButton() == MouseEvent.BUTTON1)
					&& (e.getClickCount() == 1)) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1)
							.show();
				}
			}else if ((e.getButton() == MouseEvent.BUTTON1)
					&& (e.getClickCount() == 2) && coTable.getCurrentRow() != null && coTable.getCurrentRow().get("supplytemplet_id")!=null && !coTable.getCurrentRow().get("supplytemplet_id").equals("")) {
				// 双击查看代扣模板
				String supplytemplet_id = coTable.getCurrentRow().get("supplytemplet_id").toString();
				new UI_Supplytemplet_AddMod(supplytemplet_id);
			}
		} else if (id.equalsIgnoreCase("billlistTable")) { //应缴款列表
			if ((e.getButton() == MouseEvent.BUTTON3)
					&& (e.getClickCount() == 1) && riTable.getCurrentRow() != null) {
				
			}
		} else if(id.equalsIgnoreCase("btn_search")){
               // Refreshes with the current page index and size; it does not reset to the first
               // page.
               refreshDb();
        }
	}
	
	/**
	 * 显示明细
	 */
	private void showDetail() {
		// Unlike refreshDb, failures here are only printed and no message box is shown; the cursor
		// is still restored in finally.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		XMLData xmlWhere = new XMLData();
		List lstData = null;
		try {
			//未集中缴款
			if (cbxStatus.getValue().equals("001")) {
				//取代扣模板
				if (lTable.getCurrentRow() != null) {
					// The templet's chr_id loads both its items into dTable and its persons, as
					// main_id, into the two person tables.
					String main_id = lTable.getCurrentRow().get("chr_id").toString();
					lstData = op.getSupplyTempletDetail(main_id);
					dTable.setData(lstData);
					
					// 取代扣人员
					xmlWhere.put("main_id", main_id);
					// The same map is reused: main_id stays, and the second status put replaces
					// "1" with "0" for the uncollected persons.
					xmlWhere.put("status", "1");
					lstData = op.getSupplyPersonnel(xmlWhere);
					lfTable.setData(lstData);
					
				    // 取未征收代扣人员
			        xmlWhere.put("status", "0");
			        lstData = op.getSupplyPersonnel(xmlWhere);
			        riTable.setData(lstData);
				}
			} else if (cbxStatus.getValue().equals("002")) {
				//取已集合缴款的详细数据，所以需传递集中缴款记录和代扣模板
				String main_id = coTable.getCurrentRow().get("chr_id").toString();
				// For a collection row, persons are looked up by its templet id, while the cdTable
				// details are looked up by the collection's own chr_id.
				String supplytemplet_id = coTable.getCurrentRow().get("supplytemplet_id").toString();
				
				// 取代扣人员
				xmlWhere.put("main_id", supplytemplet_id);
				xmlWhere.put("status", "1");
				lstData = op.getSupplyPersonnel(xmlWhere);
				lfTable.setData(lstData);
				
				// 取未征收代扣人员
		        xmlWhere.put("status", "0");
		        lstData = op.getSupplyPersonnel(xmlWhere);
		        riTable.setData(lstData);
				
				lstData = op.getDetailList(main_id);
				cdTable.setData(lstData);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
		} finally {
			Global.mainFrame
					.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Paging callback from the roller. It stores the new page and refreshes only after the first
	 * refresh in initize, otherwise it returns -1. Example: iTimes is 2 after initize, so jump(10,
	 * 10) reloads and returns the total count.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1)
				rtn = refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * 打印
	 */
	public void Print() {
		Global.mainFrame
				.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {

			// Only the first checked row of coTable is printed. With nothing checked, get(0)
			// throws, and the message box in the catch reports it.
			XMLData xmlRow = (XMLData)(coTable.getSelectedDataByCheckBox()).get(0);
			String billtype_id = xmlRow.get("billtype_id").toString(); 
			String main_id = xmlRow.get("chr_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();
			
			XMLData xmlBillType = super.getBillType_Info(billtype_id);

			// 取得票据的流水号长度
			int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
			int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"),0);

			String bill_no = (String) xmlRow.get("bill_no");

			// The print dialog is filled in with the default number for this bill type and the
			// en_id.
			bill_no = getDefaultBillno(billtype_id,sIEn_id,billno_len, billno_verify_len);
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);
			// A cancelled dialog leaves the bill number null, so nothing is recorded or printed.
			if (diag_Print == null || diag_Print.getS_Bill_no() == null)
				return;
			bill_no = diag_Print.getS_Bill_no();
			// 校验填入的流水号的长度
			if (!super.verifyBillNO(sIEn_id,billtype_id, bill_no, billno_len,
					billno_verify_len)) {
				return;
			}

			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", bill_no);
			// flow_bill_no drops the trailing verify digits. With a total length of 12 and a
			// verify length of 2, it keeps the first 10 characters.
			xmlFlag.put("flow_bill_no", bill_no.substring(0,billno_len - billno_verify_len));
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id",sIEn_id);
			// The print is recorded before the report is sent, and the list is then refreshed so
			// it reflects the new print state.
			op.PrintCollect(xmlFlag);

			String report_id = (String) (xmlBillType.get("report_id"));
			super.printCollectData(main_id, bill_no, report_id);
			new MessageBox("选择的缴款书已送到后台打印！", 3, 1).show();
			this.refreshDb();

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
    	    new MessageBox(e.getMessage(),1,1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(
					Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn, String sBtnCode,boolean isShow) {
		// Maps a function code plus module ID to a toolbar button ID. If either lookup fails, a
		// message is printed and the button keeps its current visibility.
		String buttonId = op.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if (buttonId == null) {
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}
	
	/**
	 * 缴款状态改变事件
	 */
	public void valueChanged(ValueChangeEvent e) {
		// Each switch rebuilds the layout. splitpanel holds the main list on top and msplitpanel
		// below; msplitpanel holds the detail table on top and nsplitpanel below; nsplitpanel
		// holds the collected persons on the left and the uncollected on the right.
		if (cbxStatus.getValue().equals("001")) { // 未汇总缴款列表
			mainLabel.setText("代扣模板信息：");
			// 主分隔条初始化
			splitpanel.setEnabled(true);
			splitpanel.setTopComponent(lTable);
			// A resize weight of 0.3 gives the top component 30% of any extra height.
			splitpanel.setResizeWeight(0.3);
			splitpanel.setBottomComponent(msplitpanel);
			// 子分隔条初始化
			msplitpanel.setEnabled(true);
			msplitpanel.setTopComponent(dTable);
			msplitpanel.setResizeWeight(0.3);
            // 子分隔条初始化
			msplitpanel.setBottomComponent(nsplitpanel);
			nsplitpanel.setEnabled(true);
			nsplitpanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			
			// Adding a label that is already inside a container moves it, so repeated switches do
			// not duplicate the labels.
			lfTable.add(leftLabel,"North");
			nsplitpanel.setLeftComponent(lfTable);
			nsplitpanel.setResizeWeight(0.5);
			riTable.add(rightLabel,"North");
			nsplitpanel.setRightComponent(riTable);
			
			// 设置不可见
			txt_BgnBillNo.setVisible(false);
			txt_EndBillNo.setVisible(false);
			isPrint.setVisible(false);
			txt_payer.setVisible(false);
			txt_inputername.setVisible(false);
			incomestatus.setVisible(false);
			billtype.setVisible(false);
			incitem.setVisible(false);
			// 刷新
			refreshDb();
			// 设置按钮
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_COLLECT, true);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNDO, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
			setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);

		} else if (cbxStatus.getValue().equals("002")) { // 已汇总缴款列表
			mainLabel.setText("已汇总缴款书信息(双击查看代扣模版信息)：");
			// 主分隔条初始化
			splitpanel.setEnabled(true);
			splitpanel.setTopComponent(coTable);
			splitpanel.setResizeWeight(0.3);
			splitpanel.setBottomComponent(msplitpanel);
			// 子分隔条初始化
			msplitpanel.setEnabled(true);
			msplitpanel.setTopComponent(cdTable);
			msplitpanel.setResizeWeight(0.3);
			// 子分隔条初始化
			msplitpanel.setBottomComponent(nsplitpanel);
			nsplitpanel.setEnabled(true);
			nsplitpanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			lfTable.add(leftLabel,"North");
			nsplitpanel.setLeftComponent(lfTable);
			nsplitpanel.setResizeWeight(0.5);
			riTable.add(rightLabel,"North");
			nsplitpanel.setRightComponent(riTable);
			// 设置可见
			txt_BgnBillNo.setVisible(true);
			txt_EndBillNo.setVisible(true);
			isPrint.setVisible(true);
			txt_payer.setVisible(true);
			txt_inputername.setVisible(true);
			incomestatus.setVisible(true);
			billtype.setVisible(true);
			incitem.setVisible(true);
			// 设置按钮
			if(isPrint.getValue().equals("0")){
				//未打印
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_COLLECT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNDO, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
			}else if(isPrint.getValue().equals("1")){
				//已打印
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_COLLECT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNDO, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, true);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, true);
			}else if(isPrint.getValue().equals("2") || isPrint.getValue().equals("3")){
				//废止
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_COLLECT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_PRINT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_UNDO, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_REPRINT, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASE, false);
				setButtonVisable(getModuleID(), getToolbarPanel(), BUTTON_ERASEPRINT, false);
			}
			// 刷新
			refreshDb();
		}
	}

}
