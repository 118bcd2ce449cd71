/*
 * Shows supply templates in a paged list, filtered by a query panel, with a detail list for the
 * clicked template. initize builds the panels from an XML layout and runs the first refreshDb, and
 * jump only queries once that first refresh has run. refreshDb sends the query values, page fields
 * and optional dates to the operation object, sizes the roller from the first row's countnum and
 * clears the details. Clicks on the main list then fill the details through showDetail. Add, Mod
 * and Del open the edit dialog or delete a template, after checking on the operation object
 * whether persons are attached.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;

/**
 * Lists the user's supply templates page by page. Clicking a template row loads its detail rows
 * into dTable.
 */
public class UI_Supplytemplet_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = -2319706623606307719L;
	private FQueryPanel qTable;
	public FListPanel lTable;
	/**
	 * Detail rows of the template last clicked in lTable. They are emptied on every refresh and
	 * when a detail load fails.
	 */
	private FListPanel dTable; 
	private FTimeChooser time_BgnDate;

	private FTimeChooser time_EndDate;
	/**
	 * Counts refreshDb calls, starting from 1. jump only queries once this is above 1, which is
	 * after initize's first refresh.
	 */
	public int iTimes = 1;
	public int iPageIndex;
	public FPageRoller fprRoller;
	/**
	 * Default only: initize replaces it with the roller's page size, and jump replaces it with
	 * each new size.
	 */
	public int iPageRows = 2;
    private FLabel lblTask;
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
	public UI_Supplytemplet_Main() {

	}

	@SuppressWarnings("deprecation")
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/supplypersonnel/xml/UI_Supplytemplet_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			// From here the roller pages through this frame's jump method.
			fprRoller.setRollable(this);
            lblTask = (FLabel) panel.getSubControl("task");
		    lblTask.setForeground(new Color(255, 100, 1));
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_select"));
			qTable.setId("queryTable");
			FPanel p = (FPanel) panel.getSubControl("qTable");
			p.add(qTable);
			
			// 主体区域
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_list"));
			lTable.setId("mainTable");
			p = (FPanel) panel.getSubControl("lTable");
			p.add(lTable);
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "templet_dlist"));
			dTable.setId("listTable");
			p = (FPanel) panel.getSubControl("dTable");
			p.add(dTable);
			 // These controls are looked up as bgn_date and end_date, but refreshDb sends their
			 // values under the keys bgndate and enddate.
			 Control bgn = qTable.getSubControl("bgn_date");
		     Control end = qTable.getSubControl("end_date");
		        // Dates are preset to now only when both controls exist with exactly this class
		        // name. Otherwise the fields stay null and refreshDb sends no dates.
		        if(bgn != null && 
		           bgn.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser") && 
		           end != null &&
		           end.getClass().getName().equalsIgnoreCase("com.milatec.pf.control.FTimeChooser")){
			       this.time_BgnDate = (FTimeChooser)bgn;
			       this.time_EndDate = (FTimeChooser)end;
				   this.time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				   this.time_EndDate.setValue(DateTimeUtils.getNowStrTime());
				   }
				// Raises iTimes to 2, which enables page rolls through jump.
				refreshDb();//刷新数据库，并且从数据库获取记录数
				qTable.addMouseListener(new RefMouseAdapter(this));
				lTable.addMouseListener(new RefMouseAdapter(this));
				dTable.addMouseListener(new RefMouseAdapter(this));
				// 最后一个才排
				add(panel);	
	            this.createToolBar() ;
	            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());	            	            
	            this.setVisible(true);
		} catch (Exception err) {
			// Failures during setup are only printed; no message box is shown here.
			System.out.println("err : " + err.toString());
		}		
	}
	
	/**
	 * Queries one page of templates and returns the total row count. It returns 0 for an empty
	 * result, or whatever count was reached before an error.
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		// The page fields are put after the query values, so they override same-named keys from
		// the query panel.
		xmlWhere.putAll(xmlQuery);
        xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
        xmlWhere.put("pageRows", String.valueOf(iPageRows));

		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {	
			// Both dates go into the query only when both choosers were found in initize.
			if(this.time_BgnDate != null && this.time_EndDate != null) {
				xmlWhere.put("bgndate",this.time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", this.time_EndDate.getValue().toString());
				}
			// 状态加入查询参数中
			if(xmlWhere.get("flowstatus") != null && !xmlWhere.get("flowstatus").equals("")){
				// A non-empty flowstatus filter is also sent as is_collect. For example,
				// flowstatus "1" adds is_collect "1", and flowstatus itself stays in the map.
				xmlWhere.put("is_collect", xmlWhere.get("flowstatus").toString());
			}
				
			List<XMLData> lstData = op.getAllSupplyTempletbyUserID(xmlWhere);
			
			if ((lstData == null) || (lstData.size() < 1)) {
				lTable.removeData();
				iCount = 0;				
			} else {				
				XMLData xmlTmp = lstData.get(0);
				// The first row's countnum holds the overall total. A value that does not parse as
				// an int jumps to the catch, and the roller total is then not updated.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			}
			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			
			 // 单据状态提示
	        if (Global.loginmode == 0 && Util.getTaskParm().equals("1"))
	            setTask(xmlWhere);
			
			// Details are cleared after every list refresh because they belonged to the previously
			// clicked row.
			dTable.deleteAllRows();
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {			
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}
	public void valueChanged(ValueChangeEvent e) {
		// Any value change re-queries at the current page index; the page is not reset to the
		// first.
		refreshDb();
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Click sources are identified through a reflective getId. A source without it logs
			// and is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			return;
		}

		// Clicks on the query panel or the detail panel are ignored; only the main list loads
		// details.
		if (id.equalsIgnoreCase("mainTable")) {
			showDetail(); // 获取明细信息
		}
	}

	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// With no current row, dTable keeps its contents.
			if (lTable.getCurrentRow() != null) {
				// The current row's chr_id keys the detail query.
				String main_id = lTable.getCurrentRow().get("chr_id")
						.toString();
				List<XMLData> lstData = op.getSupplyTempletDetail(main_id);
				dTable.setData(lstData);
			}

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			// A failed load empties the details, so rows from the previously shown template do not
			// remain.
			dTable.deleteAllRows();
			new MessageBox(e.getMessage(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			dTable.deleteAllRows();
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Unlike the print screen, this also adopts the roller's new page size.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
            this.iPageIndex = pageIndex;
            this.iPageRows = pageRows;
			// Before the first refresh nothing is queried and -1 is returned.
			if (iTimes > 1) {
				rtn = this.refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	public void setTask(XMLData xmlCondition)
    {
        // Index 0 of the status list gets a code but no name, so the names are shifted by one. For
        // example, the second status is stored in status_name[0].
        List<XMLData> statusModule = findModuleStatus();
        String all_status[] = new String[statusModule.size()];
        String status_name[] = new String[statusModule.size() - 1];
        for (int i = 0; i < statusModule.size(); i++)
        {
            all_status[i] = statusModule.get(i).get("status_code").toString();
            if (i > 0)
                status_name[i - 1] = (new StringBuilder()).append(statusModule.get(i).get("display_title").toString()).append(": ").toString();
        }

        StringBuffer sb = new StringBuffer();
        
        lblTask.setTitle(sb.toString());
    }
	 
	public void Add() {
		// Passes no list panel and true, whereas Mod passes lTable and false.
		new UI_Supplytemplet_AddMod(this, null, true);
	}

	public void Mod() throws Exception {
		// Exactly one checked row is required; zero rows and several rows get the same message.
		if (lTable.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条代扣模版！", 2, 1).show();
		} else if (!isCanMod(((XMLData) lTable.getSelectedDataByCheckBox().get(0)).get("chr_id").toString())) {
			new MessageBox("该代扣模板下已有登记人员，不允许修改！", 2, 1).show();
		} else {
			// Both checks have passed here, so the single checked template may be edited.
			new UI_Supplytemplet_AddMod(this, lTable, false);
		}
	}

	public void Del() throws Exception{
		// 删除操作
		if ((lTable.getSelectedDataByCheckBox() == null) || (lTable.getSelectedDataByCheckBox().size() <= 0)) {
			 MessageBox msg = new MessageBox("请选择所要删除的代扣模版！", 2, 1);
	         msg.setVisible(true);
	         return;
		}
		 
		 // Only the first checked template is deleted, even when several are checked.
		 String chr_id =((XMLData)lTable.getSelectedDataByCheckBox().get(0)).get("chr_id").toString();
		 
		 // A template that still has supply persons attached is refused.
		 if(op.hasPerson(chr_id)){

        	MessageBox msg = new MessageBox("该代扣模板下有代扣人员信息，不允许删除！", 2, 1);
            msg.setVisible(true);
			return ;
			 
		 }
		 
		 MessageBox msg = new MessageBox("确定删除此代扣模版数据", 2, 3);
        msg.setVisible(true);
        // Result 1 is the confirm answer. Any other answer leaves the data untouched.
        if (msg.result == 1)
        {
        	 try
        	 {
        		 // After the delete, the list is queried again at the current page index.
        		 op.deleteSupplyTemplet(chr_id);
                 refreshDb();
        	 }
        	 catch(Exception e1){
                 e1.printStackTrace();
                 new MessageBox(e1.getMessage(), 2, 1).show();
        	 }
         } 
	}
	
	 /**
	  * Editing is refused once a person is registered under the template. This is a separate check
	  * from hasPerson, which Del uses.
	  */
	 public boolean isCanMod(String chr_id) throws Exception{
	       // 表示是否可以修改
		 if(op.hasPersonRegister(chr_id)){
           	
        	return false;
			 
		 }
		 return true;
		// 是否存在已经登记人员， 如果存在则false
	}

}
