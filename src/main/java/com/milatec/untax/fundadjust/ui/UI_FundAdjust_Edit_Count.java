/*
 * Modal dialog opened from a fund-adjust edit panel. It lists payment detail rows from the
 * fund-adjust service, filtered by date range and payer plus the mk_id, main_id and eid taken from
 * the parent, and pre-checks rows the service reports as already adjusted. Count sums the selected
 * rows' summoney into the parent's countmoney and adjustmoney fields, hands the selection back
 * through returnList, and closes the dialog. Buttons reach click by control id, and the page
 * roller calls jump, which stores the page and calls refreshDb. The constructor itself runs no
 * query, so rows appear only after Find or a page move.
 */
package com.milatec.untax.fundadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.RefAdapter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title:缴款金额测算 </p>
 * <p>Description: 缴款金额测算</p>
 */
public class UI_FundAdjust_Edit_Count extends JDialog implements Rollable{
    private static final long serialVersionUID = 1L;
    private FPanel qTable;
    public FListPanel lTable;
    public String main_id;
    /**
     * Static, so the value is shared by every instance; the table ID below is reassigned each time
     * a dialog is constructed.
     */
    private static String UNTAX_BILLPLANL_SEACH_ID;//查询条件查询ID
    private static String UNTAX_BILLPLANL_TABLE_ID;//当前表格查询ID
    private UI_FundAdjust_Edit par_Main;
    private DefaultValue defaultValue;
    private String mk_id;
    private String countmoney;
    private FLabel info;//提示说明
    public IBS_FundAdjust beanFundAdjust;// 业务逻辑处理类
    // 分页相关
    public int pageIndex = 1;
    public FPageRoller pageRoller; // 分页控件 放在底部
    /**
     * Stays 0 until the constructor reads the row count from the page roller.
     */
    public int pageRows = 0;  // 每页显示多少行 从配置文件获取
    private String ModuleID;
    private List list;
    private String eid;//单位ID

    /**
     * The parent's mid must hold a value, because it is converted with toString without a null
     * check; eid is optional and stays null when the parent's is empty.
     */
    public UI_FundAdjust_Edit_Count(UI_FundAdjust_Edit bgMain){
        super(Global.mainFrame, "金额测算", true);
        this.par_Main=bgMain;
        this.mk_id=bgMain.mid.getValue().toString();
        this.main_id=bgMain.chr_id;
        if(bgMain.eid.getValue()!=null){
        	this.eid=bgMain.eid.getValue().toString();
        }
        try {
            // The XML layout must define the sub-controls looked up below (lTable, qTable, info,
            // page_detail, bpanel), or a cast or call fails and the catch at the end only prints.
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/fundadjust/xml/FundAdjust_Edit_Count.xml");
            final FPanel panel = (FPanel) factory.createControlById("panel_main");
            //加载FundAdjust_Conf.xml配置文件信息  负责实例化后台bean类
            BeanFactory factoryBean = BeanFactoryUtil.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
            beanFundAdjust = (IBS_FundAdjust)factoryBean.getBean("UnTax.FundAdjust_Service");
            //对象视图ID
            UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("fundadjust", "detail_table");
            getContentPane().add(panel);
            lTable = new FListPanel();
            lTable.create(UNTAX_BILLPLANL_TABLE_ID);
            FPanel panelOutTable = (FPanel) panel.getSubControl("lTable");
            panelOutTable.add(lTable);
            qTable=(FPanel) panel.getSubControl("qTable");
            info=(FLabel) panel.getSubControl("info");
            // The red hint appears only when a parent record id exists, which is when refreshDb's
            // pre-check can find adjusted rows.
            if(this.main_id!=null && !this.main_id.equals("")){
            	
			
            info.setTitle("提示：当前已经调拨的缴款明细已自动勾选！");
            info.setForeground(Color.red);
            }
            //设置分页
			pageRoller = (FPageRoller)panel.getSubControl("page_detail");  //设置分页行数
			// The row count is read before this dialog is registered as the roller's Rollable, so
			// every later jump already gets a real page size.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			
			//主查询面板里的按钮事件
			List qlist = UITools.getControlByType((FPanel)panel.getSubControl("qTable"), "button");
			// Each button gets a RefAdapter bound to this dialog; click then tells the buttons
			// apart by their control id.
			for( int i=0;qlist!=null&&i<qlist.size();i++){	
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}
			
            //底部按钮事件
            List list = UITools.getControlByType((FPanel)panel.getSubControl("bpanel"), "button");
            for( int i=0;list!=null&&i<list.size();i++){	
    			((FButton) list.get(i)).addActionListener(new RefAdapter(this));
    		}
            //窗口大小控制
            Dimension d = new Dimension(800,550);
			setSize(d);
			// Centres the dialog; on a 1920x1080 screen it lands at x (1920-800)/2 = 560 and y
			// (1080-550)/2 = 265.
			setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
							/ 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
							/ 2);
			//窗口显示
			setVisible(true);
        }
        catch(Exception err){
            // Any failure while building is only printed; if it happens before setVisible, the
            // dialog is never shown.
            System.out.println("金额测算:" + err.toString());
        }
    }

    public void click(ActionEvent e) {
    	//取得事件源的ID
		String id = "";
		try {
			// The id is read reflectively, so any event source with a public getId() works; if the
			// call fails, the error is logged and the event is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		
		// Ids are matched case-insensitively. Find starts again from page one.
		if (id.equalsIgnoreCase("btn_find")) {
            try {
                pageIndex = 1;
                this.refreshDb(pageIndex, pageRows);
            } catch (Exception err) {
                System.out.println("find err :"+err.toString());
            }
        }
    	
    	
		if (id.equalsIgnoreCase("btn_count")) {
            try {               	
            	// Count needs at least one loaded row and at least one checked row, and each case
            	// has its own message.
            	if (lTable.getData() == null
						|| lTable.getData().size() <= 0) {
					new MessageBox("对不起，没有发现可以测算的缴款单!", 1,
							1).show();
					return;
				}
				
				List slist = lTable.getSelectedData();
				if (slist == null || slist.size() <= 0) {
					new MessageBox("请选择要需要进行测算的记录！",1,
							1).show();
					return;
				}
            	this.CountData(); // 缴款金额测算
                
            }
            catch(Exception err){
                System.out.println("add_row err : " + err.toString());
            }
        }
		
        if (id.equalsIgnoreCase("btn_cancel")) {
            try {
                  this.dispose();
            } catch (Exception err) {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
	}

    
    /**
     * Returns the total row count reported by the service, not the size of the page. Empty date or
     * payer controls are sent as empty strings, and the wait cursor is restored in finally on
     * every path.
     */
    public int refreshDb(int pageIndex, int pageRows){
		int retCount = 0;
        Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
            //分别取出查询条件
            String time_bgn = ((FTimeChooser)qTable.getSubControl("bgndate")).getValue()==null?"":((FTimeChooser)qTable.getSubControl("bgndate")).getValue().toString();
            String time_end = ((FTimeChooser)qTable.getSubControl("enddate")).getValue()==null?"":((FTimeChooser)qTable.getSubControl("enddate")).getValue().toString();
            String payer= ((FTextField)qTable.getSubControl("payer")).getValue()==null?"":((FTextField)qTable.getSubControl("payer")).getValue().toString();
            //查询参数XmlList
            XMLData FundAdjustXml= new XMLData();
              
            FundAdjustXml.put("pageIndex", String.valueOf(pageIndex));
            FundAdjustXml.put("pageRows", String.valueOf(pageRows));
            FundAdjustXml.put("time_bgn", time_bgn);
            FundAdjustXml.put("time_end", time_end);
            FundAdjustXml.put("payer", payer);
            FundAdjustXml.put("mk_id", this.mk_id);
            FundAdjustXml.put("main_id", this.main_id);
            FundAdjustXml.put("eid", this.eid);//单位ID
            List lstData = beanFundAdjust.findFundAdjustData(FundAdjustXml);
            // The service returns a two-element list: element 0 is the total count and element 1
            // is the rows of the requested page.
            List result = (List) lstData.get(1);
            // For example, a first element of "37" gives retCount 37; a non-numeric value throws
            // and the method returns the current retCount.
            retCount = Integer.parseInt(lstData.get(0).toString());
            // An empty page forces the total to 0 so that the roller shows no pages.
            if (result == null || result.size() < 1) {
                lTable.removeData();
                retCount =0;
            }
            lTable.setData(result);
            // 根据是否已经调拨设置选中
            for (int i = 0; i < lTable.getData().size(); i++) {
                XMLData lData = (XMLData) lTable.getData().get(i);
                String Collect_id = lData.get("chr_id").toString();
                if(beanFundAdjust.findisFundAdjustData(Collect_id))
               		lTable.setCheckBoxSelectedAtRow(i, true);
            }
            // The total is set only after the rows and checks succeed; if an exception is thrown
            // earlier, the roller keeps its previous total.
            pageRoller.setTotalRows(retCount);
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

      /**
       * Called by the page roller with the page it moved to; the result is the total from
       * refreshDb, or 0 if it throws.
       */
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
    //金额测算处理函数
    private void CountData() throws Exception{
        try { 
         	 List listdata = lTable.getSelectedData();
         	 // The parent's returnList is set before the sum is computed, so a parse failure below
         	 // still leaves the new selection on the parent.
         	 this.par_Main.returnList=lTable.getSelectedData();
        	 double dbMoney = 0;
             for(int i = 0; i < listdata.size(); i ++) {
             		XMLData TmpXml = (XMLData)listdata.get(i);          		
             		// For example, selected rows with summoney "100.5" and "200" give 300.5,
             		// written to both parent fields as "300.5". A null or non-numeric summoney
             		// throws before either field is set.
             		dbMoney += Double.parseDouble(TmpXml.get("summoney").toString());
             }
             //缴款金额合计
             this.par_Main.countmoney.setValue(String.valueOf(dbMoney));
             //调拨金额也相应调整
             this.par_Main.adjustmoney.setValue(String.valueOf(dbMoney));
             
             this.dispose();
          
        }
        catch(Exception err){
            // The message is shown here and the exception is rethrown; click's catch only prints
            // it, and the dialog stays open.
            new MessageBox(err.getMessage(), 1, 1).show();
            throw err;
        }
    }
    
  
}
