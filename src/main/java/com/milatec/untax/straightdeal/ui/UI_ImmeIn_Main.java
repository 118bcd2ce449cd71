/*
 * Shows a list of payment notices with a query panel, a page roller and a detail list, and backs
 * them with an IBS_ImmeIn service bean. initize builds the controls from XML layouts and view
 * configs, picks the online or offline bean from Global.loginmode, and runs the first query.
 * refreshDb packs the query fields, paging, status, receive type and flowstatus into one XMLData
 * and loads one page plus the total row count. Mouse clicks load details or open UI_ImmeIn_Edit,
 * and Print, ContinuePrint and PrintSet act on the rows ticked in the list. initize must run
 * first, since every other method uses the controls and bean it creates.
 */
package com.milatec.untax.straightdeal.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.collection.ui.UI_CollectionPrint;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_ImmeIn_Main extends UI_CollectionFrame implements Rollable {
	private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Sent as "receivetype" on every query; nothing in this class changes it.
	 */
	private String ReceiveType = "1";

	private FQueryPanel qTable; // 查询对象

	public FListPanel lTable; // 缴款书列表

	private FListPanel dTable; // 缴款书明细列表

	private FTimeChooser time_BgnDate;// 缴款书起始日期
	private FTimeChooser time_EndDate;// 缴款书结束日期
	private FTextField txt_BgnBillNo;// 缴款书起始序号
	private FTextField txt_EndBillNo;// 缴款书结束序号
	
	private IBS_ImmeIn beanImmeIn; // S层接口对象

	public FComboBox cbxStatus; // 状态

	/**
	 * Incremented by each refreshDb, so it only exceeds 1 after the first query; jump uses that to
	 * ignore paging calls that arrive before then.
	 */
	public int iTimes = 1;

	public int iPageIndex;

	public FPageRoller fprRoller;

	/**
	 * Replaced in initize by the roller's own page size, so this default only matters until then.
	 */
	public int iPageRows = 2;

	private FLabel lblTask; //待处理任务

	private String XMLEditPath = "com/milatec/untax/straightdeal/xml/ImmeIn_Edit.xml"; // xml

	/**
	 * Empty unless the frame was opened with a non-empty "flowstatus" parameter; it is sent on
	 * every query either way.
	 */
	private String flowstatus="";//跳转时传入的单据状态

	/**
	 * 缴款书主界面初始化 参数：无 返回：无
	 */
	public void initize() {
		try {
      if(getParameter("flowstatus") != null && !getParameter("flowstatus").equals(""))
      {
        flowstatus = getParameter("flowstatus").toString();
      }

			//界面布局
			UIControlFactory factory = new UIControlFactory(
				"com/milatec/untax/straightdeal/xml/ImmeIn_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			//bean接口定义
      if(Global.loginmode == 0)   //联网版
      {
  			// Online mode takes the service from a Spring bean factory and offline mode takes it
  			// from SessionUtil; both are cast to IBS_ImmeIn, so later code does not depend on the
  			// mode.
  			BeanFactory beanfactory = BeanFactoryUtil
  			.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
  			beanImmeIn = (IBS_ImmeIn) beanfactory
  					.getBean("UnTax.StraightDeal_Service");
      }
      else //脱网版
      {
        beanImmeIn = (IBS_ImmeIn)SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
      }

			//卷滚条
			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The query page size comes from the roller so rows fetched match rows shown;
			// setRollable makes the roller call jump on paging.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			//待处理任务
			lblTask = (FLabel) panel.getSubControl("task");
			lblTask.setForeground(new Color(0xff,0x64,0x01));

			//查询条件
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("straightdeal", "main_search"));
			// The ids set on the three panels are the ones mouseClicked matches on.
			qTable.setId("queryTable");
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			//缴款书状况
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			setStatusCbx(cbxStatus);
			// Any status change goes through valueChanged and re-queries.
			cbxStatus.addValueChangeListener(new RefValueChange(this));

			//缴款书列表
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("straightdeal", "main_top"));
			lTable.setId("mainTable");
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			//缴款书明细列表
			dTable = new FListPanel();
			dTable.create(ConfigUtil.getStrViewObject("straightdeal", "main_bottom"));
			dTable.setId("listTable");
			panelOutTable = (FPanel) panel.getSubControl("dTable");
			panelOutTable.add(dTable);

			//日期控件
			Control ctl1 = qTable.getSubControl("bgndate");
			Control ctl2 = qTable.getSubControl("enddate");
			// The class names are compared exactly, so a subclass of FTimeChooser is not accepted;
			// if either control fails the check, both fields stay null and refreshDb sends no date
			// range.
			if ((ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTimeChooser")
					&& ctl2 != null && ctl2.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTimeChooser"))) {
				time_BgnDate = (FTimeChooser) ctl1;
				time_EndDate = (FTimeChooser) ctl2;
				// Both ends default to the current time, so the first load covers the current
				// date.
				time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
				time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			}

			//缴款书编号控件
			ctl1 = qTable.getSubControl("bgnbillno");
			ctl2 = qTable.getSubControl("endbillno");
			if ((ctl1 != null
					&& ctl1.getClass().getName().equalsIgnoreCase(
							"com.milatec.pf.control.FTextField")
					&& ctl2 != null && ctl2.getClass().getName()
					.equalsIgnoreCase("com.milatec.pf.control.FTextField"))) {
				txt_BgnBillNo = (FTextField) ctl1;
				txt_EndBillNo = (FTextField) ctl2;
			}

			//刷新列表
			refreshDb();

      //直接进入缴款书录入界面
      if(getParameter("isDirect") != null && getParameter("isDirect").equals("1"))
      {
        // Direct entry opens the editor in paytobank mode once the lists are built (the editor
        // refreshes this frame after each payment); the frame itself is not shown.
        new UI_ImmeIn_Edit(this,
            XMLEditPath, "paytobank");
        // Returning here also skips the mouse listeners and the toolbar.
        return;
      }

			//监听
			qTable.addMouseListener(new RefMouseAdapter(this));
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));

			this.add(panel);
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			// Errors are only printed, so a failure can leave the frame partly built.
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * 刷新缴款书列表、缴款书发送、已送打印、已打印包括查询条件下的缴款书一览列表和下面的缴款书明细列表
	 * 参数：无 返回：记录总数
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlQuery = qTable.getData();
		XMLData xmlWhere = new XMLData();
		xmlWhere.putAll(xmlQuery);
		// Paging and status keys go into xmlWhere, not into the query panel's own data.
		xmlWhere.put("pageIndex", String.valueOf(iPageIndex));
		xmlWhere.put("pageRows", String.valueOf(iPageRows));
		xmlWhere.put("ModuleID", this.getModuleID());
		xmlWhere.put("Status", cbxStatus.getValue());	
	
		int iCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			//日期检索
			if (time_BgnDate != null && time_EndDate != null) {
				// These overwrite any bgndate or enddate already copied from the query panel data.
				xmlWhere.put("bgndate", time_BgnDate.getValue().toString());
				xmlWhere.put("enddate", time_EndDate.getValue().toString());
			}

			//编号检索
			if (txt_BgnBillNo != null && txt_EndBillNo != null) {
				String bgn_sno = txt_BgnBillNo.getValue().toString().trim();
				String end_sno = txt_EndBillNo.getValue().toString().trim();
				// Both keys are sent once either end is non-blank; for example start "100" and end
				// "" sends bgnbillno=100 and endbillno="".
				if (!bgn_sno.equals("") || !end_sno.equals("")) {
					xmlWhere.put("bgnbillno", bgn_sno);
					xmlWhere.put("endbillno", end_sno);
				}
			}
      xmlWhere.put("receivetype",this.ReceiveType);//收款类型
      //跳转功能使用
      xmlWhere.put("flowstatus",flowstatus);
			List lstData = beanImmeIn.getCollectionList(xmlWhere);
			//给将要刷新的缴款书一览主表数据赋值
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total comes from the first row's countnum; for example two rows on the page
				// with countnum "37" set the roller to 37 rows.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
      }else{
        //释放表格中的数据,因为表格中有可能还有数据
        lTable.removeData();
        iCount = 0;
      }
      //一览数据
      lTable.setData(lstData);
      //总行数
      fprRoller.setTotalRows(iCount);
      //待处理任务(联网版)
      if (Global.loginmode == 0 && Util.getTaskParm().equals("1")) {
          // The task label is refreshed only in online mode and when the task parameter is "1".
          setTask(xmlWhere);
        }

      //释放缴款书明细表数据
      dTable.deleteAllRows();

    } catch (BeansException e) {
      System.out.println("err : " + e.toString());
      new MessageBox(e.getMessage(), 1, 1).show();
    } catch (Exception e) {
      System.out.println("err : " + e.toString());
      new MessageBox(e.getMessage(), 1, 1).show();
    } finally {
      // Restored even on failure; the return value is whatever count was reached before any error.
      Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
		return iCount;
	}

	//值改变事件
	public void valueChanged(ValueChangeEvent e) {
		// Re-queries with the current page index and size.
		refreshDb();
	}

	//鼠标单击事件
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The source's id is read by reflection; a source without a public getId prints the
			// error and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("mainTable")) {
			// A double click also sends a single click first, so details load before the browse
			// editor opens.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				try {
					this.showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2
					&& this.lTable.getCurrentRow() != null) {
				new UI_ImmeIn_Edit(this, XMLEditPath, "browse");
			}
		} else if (id.equalsIgnoreCase("listTable")) {
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				if (this.dTable.getCurrentRow() != null) {
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
				// Opens the browse editor without checking for a current detail row.
				new UI_ImmeIn_Edit(this, XMLEditPath, "browse");
			}
      //全票面接口调用
      }
      else if (id.equalsIgnoreCase("queryTable")){
      	// Prints the parameters and check code of the first ticked row to the console.
      	if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && lTable.getSelectedDataByCheckBox().size()>0) {
				//输出选中缴款书的全票面参数和校验码
      		XMLData xmlSel = (XMLData) lTable.getSelectedDataByCheckBox().get(0);
		    	System.out.println("全票面传入参数："+beanCollection.getFullCheckCodePara((String) xmlSel.get("chr_id")));
		    	System.out.println("全票面校验码："+beanCollection.getFullCheckCode((String) xmlSel.get("chr_id")));
		    }
		  } else if (id.equalsIgnoreCase("btn_search")){
		  	this.refreshDb();
		  }
	}

	//单据列表,显示单据明细
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// With no current row the detail list is left unchanged; a failed lookup clears it.
			if (this.lTable.getCurrentRow() != null) {
				String main_id = this.lTable.getCurrentRow().get("chr_id")
						.toString();
				List lstData = beanImmeIn.getDetailList(main_id);
				this.dTable.setData(lstData);
			}
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			this.dTable.deleteAllRows();
			new MessageBox(e.getMessage(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			this.dTable.deleteAllRows();
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	//跳转到某页面
	public int jump(int pageIndex, int pageRows) {
		// -1 means no refresh ran, either because of the iTimes guard or because refreshDb threw.
		int rtn = -1;
		try {
			this.iPageIndex = pageIndex;
			this.iPageRows = pageRows;

			if (this.iTimes > 1)
				rtn = refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtn;
	}

	//弹出缴款书打印界面，进行缴款书打印
	public void Print() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Uses only the first ticked row; with none ticked, get(0) throws and the catch shows
			// the error.
			XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox().get(
					0);
			String billtype_id = xmlRow.get("billtype_id").toString();
			String main_id = xmlRow.get("chr_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();

			//获取票种信息
			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			// A missing length is read as 0.
			int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
			int billno_verify_len = Util.ObjToInt(xmlBillType
					.get("verify_length"), 0);

			//得到下一张打印缴款书编号
			String bill_no = (String) xmlRow.get("bill_no");
			// The row's bill_no is replaced by the next default number, which the dialog offers
			// first.
			bill_no = getDefaultBillno(billtype_id, sIEn_id, billno_len,
					billno_verify_len);

			//打印界面
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(bill_no);

			// A null bill number from the dialog ends printing without any service call.
			if (diag_Print == null || diag_Print.getS_Bill_no() == null) {
				//取消打印
			} else {
				bill_no = diag_Print.getS_Bill_no();

				//对发票号码进行合法性验证
				if (!super.verifyBillNO(sIEn_id, billtype_id, bill_no,
						billno_len, billno_verify_len))
					return;

				XMLData xmlFlag = new XMLData();
				xmlFlag.put("main_id", main_id);
				xmlFlag.put("billtype_id", billtype_id);
				xmlFlag.put("bill_no", bill_no);
				// The flow number drops the verify digits; for example bill_totallen 12,
				// verify_length 2 and bill "123456789012" give "1234567890".
				xmlFlag.put("flow_bill_no", bill_no.substring(0, billno_len
						- billno_verify_len));
				xmlFlag.put("ModuleID", this.getModuleID()); //传递模块编号
				xmlFlag.put("en_id", sIEn_id);
				// The service records the print before the print data is sent and the list is
				// refreshed.
				beanImmeIn.PrintCollect(xmlFlag);

				//打印缴款书数据
				String report_id = (String) xmlBillType.get("report_id"); //获取当前票种的票据模板号
				super.printCollectData(main_id, bill_no, report_id);
				
				new MessageBox("选择的缴款书已送到后台打印！", 3, 1).show();
				this.refreshDb();
			}
		} catch (BeansException e) {
			// Bean errors are only printed, with no message box.
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1)
					.show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	//设置待处理任务(当查询条件变化时,更改待处理任务的显示)
	public void setTask(XMLData xmlCondition) {
		//调用父类中的方法,得到该模块的各状态
		List statusModule = super.findModuleStatus();
		// all_status holds every status code, but status_name skips the first status, so
		// status_name[i] pairs with all_status[i+1].
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size()-1];
		for(int i=0;i<statusModule.size();i++)	{
			all_status[i] =((XMLData)statusModule.get(i)).get("status_code").toString();

			//第一个状态不显示，使i>0
			if(i>0)
			status_name[i-1] = ((XMLData)statusModule.get(i)).get("display_title").toString()+ ": ";
		}
		
		StringBuffer sb = new StringBuffer();
		try {
			// Counts are keyed by status code and a missing key shows 0; for example codes A, B, C
			// with data {B: 5} give "B title: 5条    C title: 0条    ".
			XMLData data = beanImmeIn.getTask(xmlCondition);
			for(int i=0;i<status_name.length;i++)	{
				sb.append(status_name[i]);
				if(data.get(all_status[i+1])!=null){
					sb.append(data.get(all_status[i+1]).toString() + "条    ");
				}else{
					sb.append("0条    ");
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		// Set even when getTask fails, in which case the label shows whatever text was built
		// before the error.
		lblTask.setTitle(sb.toString());	
	}

	//补录缴款书
	public void ContinuePrint() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			List data = lTable.getSelectedDataByCheckBox();
			// The number of ticked rows is the number of bill numbers requested.
			int num = data.size();//补录张数

			// A failed check stops here, and the cursor is still reset.
			if(!PrintDataCheck(data))
				return;
			
			// The first ticked row's bill type and unit are used for the whole batch.
			XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox().get(0);
			String billtype_id = xmlRow.get("billtype_id").toString();
			String sIEn_id = xmlRow.get("en_id").toString();

			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
			int billno_verify_len = Util.ObjToInt(xmlBillType
					.get("verify_length"), 0);

			List bill_nos = getDefaultBillnos(billtype_id, sIEn_id, billno_len,
					billno_verify_len,num);

			// The dialog handles the batch of rows and numbers; a non-null bill number afterwards
			// triggers a refresh.
			UI_CollectionPrint diag_Print = new UI_CollectionPrint(this,data,xmlRow,xmlBillType,bill_nos,1);

			if (diag_Print == null || diag_Print.getS_Bill_no() == null) {
				//取消补录
			} else {
				refreshDb();
			}
			} catch (BeansException e) {
				System.out.println("err : " + e.toString());
			} catch (Exception e) {
				System.out.println("err : " + e.toString());
				new MessageBox(e.getMessage(), 1, 1)
						.show();
			} finally {
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
	}

	//预览缴款书
	public void PrintSet() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			XMLData xmlRow = (XMLData) lTable.getSelectedDataByCheckBox().get(
					0);
			String billtype_id = xmlRow.get("billtype_id").toString(); //获取当前票种
			String main_id = xmlRow.get("chr_id").toString(); //获取选中记录的主键

			XMLData xmlBillType = super.getBillType_Info(billtype_id);
			String report_id = (String) xmlBillType.get("report_id"); //获取当前票种的票据模板号
			Map map = new HashMap();
			// The report is previewed for the first ticked row, passed under the key "chrid",
			// using the bill type's report template.
			map.put("chrid", main_id);

			UnTaxPrint.preview(report_id, map);

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1)
					.show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
