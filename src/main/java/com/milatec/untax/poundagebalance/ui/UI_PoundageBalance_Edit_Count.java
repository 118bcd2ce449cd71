/*
 * Modal dialog that lets the user tick receipt records and computes a fee amount from them for the
 * parent edit screen. The constructor copies the unit id, bank type and fee type from the parent.
 * It then builds the layout from XML, looks up the poundage service bean and routes the buttons to
 * click. Paging goes through refreshDb, which queries the records and the configured fee rate. The
 * count button runs CountData, which writes the ticked rows and the computed amount back into the
 * parent and closes the dialog.
 */
package com.milatec.untax.poundagebalance.ui;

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
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;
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

public class UI_PoundageBalance_Edit_Count extends JDialog implements Rollable {
	private static final long serialVersionUID = 1L;

	private FPanel qTable;

	/**
	 * Result grid. Its check-box selection is what CountData prices and hands to the parent.
	 */
	public FListPanel lTable;
	//重要 本类的xml主要控件
	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANL_TABLE_ID;

	//获得父面板
	private UI_PoundageBalance_Edit par_Main;

	private DefaultValue defaultValue;

	/**
	 * Unit id copied from the parent. It becomes an empty string when the parent has no value, so
	 * the query always receives a string.
	 */
	private String ien_id;
//	手续费银行类别
	private String banktype;
//	手续费分类（0：笔；1：金额比例）
	public String baltype;
	
	//手续费单价
	private String countmoney;
    
	private FLabel info;

	public IBS_PoundageBalance beanPoundageBalance;

	public int pageIndex = 1;

	public FPageRoller pageRoller;

	public int pageRows = 0;
     
	private String ModuleID;

	private List list;
  
	/**
	 * banktype and baltype are read from the parent with toString() and no null check, so both
	 * parent fields must hold a value before the dialog is opened.
	 */
	public UI_PoundageBalance_Edit_Count(UI_PoundageBalance_Edit bgMain) {
		
		super(Global.mainFrame, "金额测算", true);
        //初始化
		par_Main = bgMain;
		
		if (bgMain.eid.getValue() == null) {
			ien_id = "";
		} else {
			ien_id = bgMain.eid.getValue().toString();
		}
		
		banktype = bgMain.banktype.getValue().toString();
		baltype = bgMain.baltype.getValue().toString();
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/poundagebalance/xml/PoundageBalance_Edit_Count.xml");
			FPanel panel = (FPanel) factory
					.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
			beanPoundageBalance = (IBS_PoundageBalance) factoryBean
					.getBean("UnTax.PoundageBalance_Service");


			// The grid layout id comes from configuration under the key detail_table, and it must
			// be read before lTable.create uses it.
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"PoundageBalance", "detail_table");

			// 1.1 将查寻功能区加到面板上
			//      将查寻结果列表加到面板上.
			this.getContentPane().add(panel);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			FPanel panelOutTable = (FPanel) panel
					.getSubControl("lTable");
			panelOutTable.add(lTable);

			qTable = (FPanel) panel
					.getSubControl("qTable");
			
			info = (FLabel) panel.getSubControl("info");
			
			pageRoller = (FPageRoller) panel
					.getSubControl("page_detail");

			// The row count per page comes from the roller's own setting. The constructor does not
			// call refreshDb itself.
			pageRows = pageRoller.getPageRows();

			// Registers this dialog as the roller's Rollable, the interface that jump and
			// refreshDb implement.
			pageRoller.setRollable(this);

			// 加事件
			List qlist = UITools.getControlByType((FPanel) panel
					.getSubControl("qTable"), "button");

			// Buttons from both the query area and the bottom panel are routed to click through
			// RefAdapter.
			for (int i = 0; qlist != null && i < qlist.size(); i++) {
				((FButton) qlist.get(i)).addActionListener(new RefAdapter(this));
			}

			List list = UITools.getControlByType((FPanel) panel
					.getSubControl("bpanel"), "button");

			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			Dimension d = new Dimension(800, 550);

			this.setSize(d);

			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// For a modal dialog, setVisible(true) blocks until the dialog is disposed, so the
			// constructor returns only after the user closes it. Sizing and listeners must
			// therefore be set before this call.
			this.setVisible(true);
			
		} catch (Exception err) {

			System.out.println("金额测算:" + err.toString());
			MessageBox msg = new MessageBox(err.toString(), 1, 1);
			msg.show();
		}
	}
    
	/**
	 * The button id is read by reflection through getId on the event source. If that fails, the
	 * error is logged and the click is ignored. Ids are compared case-insensitively.
	 */
	public void click(ActionEvent e) {
		String id = "";

		try {
			Method m = e.getSource().getClass().getMethod("getId", null);

			id = (String) m.invoke(e.getSource(), null);

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());

			return;
		}
		// 查询
		if (id.equalsIgnoreCase("btn_find")) {
			//            初始页
			try {
				pageRoller.onFirst();
			} catch (Exception err) {
				System.out.println("find err :" + err.toString());
			}
		}
        //测算
		if (id.equalsIgnoreCase("btn_count")) {
			try {
				//	判断是否存在可测算的数据
				if (lTable.getData() == null || lTable.getData().size() <= 0) {
					MessageBox confirm = new MessageBox("对不起，没有发现可以测算的缴款单!", 1, 1);
					confirm.show();
					return;
				}
				//取得勾选的记录
				List slist = lTable.getSelectedDataByCheckBox();
				// 记录是否为空
				if (slist == null || slist.size() <= 0) {
					MessageBox confirm = new MessageBox("请选择要需要进行测算的记录！", 1, 1);
					confirm.show();
					return;
				}

			// CountData shows its own message and then rethrows, so the catch here only prints the
			// error.
			CountData();

			} catch (Exception err) {
				System.out.println("add_row err : " + err.toString());
			}
		}
		//        退出
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();

			} catch (Exception err) {
				MessageBox msg = new MessageBox(err.getMessage(),
						1, 1);
				msg.show();
			}
		}
	}

	/**
	 * 与初始化数据向表格中
	 */
	public int refreshDb(int pageIndex, int pageRows) {
		// 总行数
		int retCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {

           
			// Null filter values become empty strings, so the query map never holds null for the
			// dates or the payer.
			String time_bgn = (((FTimeChooser)qTable.getSubControl("bgndate")).getValue() == null ?
					"" : ((FTimeChooser)qTable.getSubControl("bgndate")).getValue().toString());

			String time_end = (((FTimeChooser)qTable.getSubControl("enddate")).getValue() == null ?
					"" : ((FTimeChooser)qTable.getSubControl("enddate")).getValue().toString());

			String payer = (((FTextField)qTable.getSubControl("payer")).getValue() == null ?
					"" : ((FTextField)qTable.getSubControl("payer")).getValue().toString());
           
			
			XMLData PoundageXml = new XMLData();
			
			PoundageXml.put("banktype", banktype);
			PoundageXml.put("baltype", baltype);
			PoundageXml.put("pageIndex", String.valueOf(pageIndex));
			PoundageXml.put("pageRows", String.valueOf(pageRows));
			
			PoundageXml.put("time_bgn", time_bgn);
			PoundageXml.put("time_end", time_end);
			PoundageXml.put("payer", payer);
			
			PoundageXml.put("ien_id", ien_id);

           //得到设定的手续费
			List tmplist = beanPoundageBalance.getPoundageSet(PoundageXml);
			// The fee rate is taken from balnormal of the first setting row on every refresh. If
			// no setting exists, countmoney keeps its earlier value, which may be null.
			if (tmplist != null && tmplist.size() > 0) {
				XMLData xmlTmp = (XMLData) tmplist.get(0);
				countmoney = xmlTmp.get("balnormal").toString();
			}

			PoundageXml.put("countmoney", countmoney);
			if (baltype.equals("0")) {
				info.setTitle("提示：当前手续费结算是按收款的笔数(每笔'"+countmoney+"'元)！");
			} else {
				if (countmoney != null) {
					// In ratio mode the stored rate is rescaled for display as per mille, so a
					// rate of 0.002 divided by 0.001 shows as 2.0‰. This overwrites countmoney,
					// but CountData reloads the rate before computing.
					countmoney = String.valueOf(Double.parseDouble(countmoney) / 0.001);
				}
				info.setTitle("提示：当前手续费结算是按收款总金额的比例(比例为'"+countmoney+"'‰)!");
			}
			info.setForeground(Color.red);
			// Element 0 of the result holds the total row count across all pages, and element 1
			// holds the rows of the requested page.
			List lstData = beanPoundageBalance.findPoundageData(PoundageXml);

			List result = (List) lstData.get(1);

			retCount = Integer.parseInt(lstData.get(0).toString());

			// An empty page clears the grid and forces the total to 0, so the roller is told there
			// are no rows.
			if (result == null || result.size() < 1) {
				lTable.removeData();

				retCount = 0;
			}

			lTable.setData(result);
           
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

	//     根据翻页控件设置数据
	public int jump(int pageIndex, int pageRows) {

		int ret = 0;

		try {
			// The requested page is remembered before loading, so pageIndex follows the roller.
			this.pageIndex = pageIndex;

			ret = refreshDb(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

    //	设置金额 
	private void CountData() throws Exception {
		try {
             //需要测算的数据
			List listdata = lTable.getSelectedDataByCheckBox();
			// 将测算数据传递到父界面
	        par_Main.returnList = lTable.getSelectedDataByCheckBox();
			XMLData PoundageXml = new XMLData();
			PoundageXml.put("banktype", banktype);
			PoundageXml.put("baltype", baltype);
			List tmplist = beanPoundageBalance.getPoundageSet(PoundageXml);
			if (tmplist == null || tmplist.size() <= 0) {
				new MessageBox("对不起,请先进行手续费设置！", 2, 1).show();
				return;
			}
			XMLData xmlTmp = (XMLData) tmplist.get(0);
            
			countmoney = xmlTmp.get("balnormal").toString();
            
		    double dbMoney = 0;
			// 按笔
			if (baltype.equals("0")) {
			 // Per-count mode multiplies the row count by the unit price. For example, 3 rows at
			 // 2.5 give 7.5.
			 dbMoney	= Double.parseDouble(String.valueOf(listdata.size())) * Double.parseDouble(countmoney);
			par_Main.countmoney.setValue(String.valueOf(dbMoney));			
			} else {
			dbMoney = 0;
			// Ratio mode sums summoney over the ticked rows and then multiplies by the raw rate.
			// For example, 100 + 200 at a rate of 0.002 give 0.6.
			for (int i = 0; i < listdata.size(); i++) {
				XMLData TmpXml = (XMLData) listdata.get(i);
				dbMoney += Double.parseDouble(TmpXml.get("summoney")
						.toString());
			}
			dbMoney = dbMoney * Double.parseDouble(countmoney);
			
			par_Main.countmoney.setValue(String.valueOf(dbMoney));	
			}

			// The dialog closes only after the parent's amount is set. A parse failure skips this
			// line and leaves the dialog open.
			this.dispose();
		} catch (Exception err) {

			MessageBox msg = new MessageBox(err.getMessage(),
					1, 1);
			msg.show();
			throw err;
		}

	}
	
	
}
