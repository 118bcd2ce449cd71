/*
 * Module panel that lists fund-adjust records page by page, filtered by the mid control, the
 * module id and the status combo box. initize builds the layout from XML, loads the service bean
 * and builds the status code and title arrays. It then wires the buttons, the status combo box and
 * the page roller, runs the first query and creates the toolbar. valueChanged and jump both call
 * refreshDb. When the task parameter is "1", setTask rebuilds a label of per-status counts after
 * each refresh.
 */
package com.milatec.untax.fundadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title:资金调拨主界面</p>
 * <p>Description: 资金调拨主界面</p>
 */
public class UI_FundAdjust_Main extends FModulePanel implements Rollable {
    private static final long serialVersionUID = 1L;
    private FQueryPanel qTable;// 查询条件组件
    public FListPanel lTable;// 数据列表组件
    // 查询面板配置文件ID
    private static String UNTAX_BILLPLANL_SEACH_ID;
    private static String UNTAX_BILLPLANL_TABLE_ID;
 // 分页相关
    public int pageIndex = 1;
    public FPageRoller pageRoller; // 分页控件 放在底部
    public int pageRows = 0;  // 每页显示多少行 从配置文件获取
    
	// 业务逻辑处理类
	public IBS_FundAdjust beanFundAdjust;

	// 核算单位
	public FTreeAssistInput eid;
	// 基金项目
	public FTreeAssistInput iid;
	public FTreeAssistInput mid;
	// 状态下拉框
	public FComboBox audited_type;
	// 任务列表数字种类
	private FLabel task;
	// 任务列表数字名称
	private String[]status_name;
	// 任务种类
	private String[]all_status;
	// 当前状态
	public String status;
	// 拨款单据类型
	public String moduleID;


	/**
	 * Empty constructor; all building happens in initize.
	 */
	public UI_FundAdjust_Main() {}
    
    //资金调拨主界面
    public void initize(){
        // The steps run in order: the query panel supplies the status combo box, mid and the
        // roller are fetched before the first refreshDb, and the status arrays are built before
        // the first setTask. Any failure is only printed.
        try { 
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/fundadjust/xml/FundAdjust_Main.xml");
            FPanel panel = (FPanel) factory.createControlById("panel_main");

            //加载FundAdjust_Conf.xml配置文件信息  负责实例化后台bean类
            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
            beanFundAdjust = (IBS_FundAdjust)beanfactory.getBean("UnTax.FundAdjust_Service");

            // 1.查询条件
            UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("fundadjust", "search_id");
            // 2.对象视图ID
            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("fundadjust", "table_id");
            // 查询面板
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);
     		// 得到当前功能界面状态
     		List statusModule = findModuleStatus();
     		// Without status entries the arrays below cannot be sized, so building stops here and
     		// the catch prints the message.
     		if (statusModule == null || statusModule.size() == 0) {
     			throw new Exception("获取当前功能界面状态失败！");
     		}
     		all_status = new String[statusModule.size()];
     		// For example, 4 status entries give 4 codes in all_status and 3 titles in
     		// status_name, taken from entries 1 to 3 with ": " appended; entry 0 contributes only
     		// its code. An entry missing either key throws.
     		status_name = new String[statusModule.size() - 1];
     		for (int i = 0; i < statusModule.size(); i++) {
     			all_status[i] = ((XMLData) statusModule.get(i)).get(
     					"status_code").toString();
     			if (i > 0) {
     				status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
     						"display_title").toString()
     						+ ": ";
     			}
     		}
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);
            // 处理按钮事件
			List list1 = UITools.getControlByType(this,"button");
			for (int i = 0; (list1 != null) && (i < list1.size()); i++) {
				// Lists each button found here before attaching a RefMouseAdapter bound to this
				// panel.
				System.out.println(i + " " + list1.get(i).toString());
				((FButton) list1.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
            // 状态 查询框
            audited_type = (FComboBox) qTable.getSubControl("flowstatus");
            setStatusCbx(audited_type);
     		// A change of status in the combo box triggers valueChanged below.
     		audited_type.addValueChangeListener(new RefValueChange(this));	
			mid = (FTreeAssistInput) panel.getSubControl("mid");
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			if(Util.getTaskParm().equals("1")){
				setTask();
			}
     		
            //设置分页
            pageRoller = (FPageRoller)panel.getSubControl("page_detail");  //设置分页行数
            pageRows = pageRoller.getPageRows();
            pageRoller.setRollable(this);
            // Initial load of page 1, run before the panel is added and the toolbar created.
            this.refreshDb(pageIndex, pageRows);
            moduleID = getModuleID();
            add(panel);
            createToolBar();
            // 窗口设置
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
        }
        catch(Exception err){
            System.out.println("err : " + err.toString());
        }
    }

    // 刷新数据
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
		    //查询参数XmlList
			XMLData xmlCondition = new XMLData();
			
            xmlCondition.put("pageIndex", String.valueOf(pageIndex));
            xmlCondition.put("pageRows", String.valueOf(pageRows));
            // The service receives the raw values of the mid control and the status combo box; the
            // total comes back in element 0 of the result and the rows in element 1.
            xmlCondition.put("mid", this.mid.getValue());
            xmlCondition.put("ModuleID", this.getModuleID());
            xmlCondition.put("Status", audited_type.getValue()); 
            List lstData=beanFundAdjust.getFundAdjustList(xmlCondition);
            List result = (List) lstData.get(1);
            retCount = Integer.parseInt(lstData.get(0).toString());
            if (result == null || result.size() < 1) {
                lTable.removeData();
                // An empty page forces the total to 0, so the roller shows no pages.
                retCount =0;
            }
            lTable.setData(result);
            pageRoller.setTotalRows(retCount);
    		// Refreshing the task label here keeps the per-status counts current after every query
    		// and page move.
    		if(Util.getTaskParm().equals("1")){
    			setTask();
    		}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} finally {
            Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return retCount;
	}

    //分页加载事件
    public int jump(int pageIndex, int pageRows) {
        int ret = 0;
        try {
            // Stored first so the page the roller moved to is known.
            this.pageIndex = pageIndex;
            ret = this.refreshDb(pageIndex, pageRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    //状态下拉框事件
	public void valueChanged(ValueChangeEvent e) {
	   // A status change re-queries from page one.
	   this.pageIndex = 1;
	   // Returns to page 1, so the old page number cannot point past the end of the filtered
	   // results.
	   this.refreshDb(pageIndex, pageRows);
	}
	//任务列表
	public void setTask(){
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = beanFundAdjust.getTask(this.getModuleID());
			// status_name[i] pairs with all_status[i+1]. For example, if the service map holds "5"
			// under the second code, the first part of the label reads that status's title, then
			// "5条".
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i+ 1]) != null) {
					sb.append(data.get(all_status[i+ 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}
			task.setTitle(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
