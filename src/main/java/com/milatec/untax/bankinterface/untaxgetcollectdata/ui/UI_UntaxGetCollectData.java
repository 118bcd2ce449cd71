/*
 * Builds a screen that lists files available for download, receives the checked ones, parses each
 * into the database, and shows the resulting master records with their details. initize must run
 * first: it loads the layout and Spring beans and creates the query panel, status combo box and
 * three lists, then performs the first load. refreshDb reloads the file list filtered by the combo
 * status and, unless flowstatus is "0", fills the master list. A single left click on a master row
 * loads its details. doGet sends the checked files' data_url values to the bank bean, parses each
 * returned file and refreshes the screen.
 */
package com.milatec.untax.bankinterface.untaxgetcollectdata.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankinterface.untaxgetcollectdata.ibs.IBS_UntaxGetCollectData;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * 未征解缴 (未征数据接收 的 UI类)
 * 
 */
public class UI_UntaxGetCollectData extends UI_CollectionFrame {

	private static final long serialVersionUID = -2319706623606307719L;

	/**
	 * Created in initize and read by refreshDb, so refreshDb called before initize would fail on
	 * this null field.
	 */
	private FQueryPanel qTable; // 查询条件组件

	public FListPanel lTable = new FListPanel(); // 主List

	private FListPanel dTable = new FListPanel(); // 子List

	/**
	 * Looked up from the Spring bean file in initize; refreshDb, showDetail and setButtonVisable
	 * all depend on it being set.
	 */
	private IBS_UntaxGetCollectData beanUntaxGet;// 未征解缴数据接收Bean

	// 状态(下拉)
	public FComboBox cbxStatus;

	// 文件List
	private FListPanel filelistPanel = new FListPanel();

	public FPanel mpanel;

	// 下载按钮编码
	private static final String BUTTON_CODE_GETDOWN = "400003104002";

	/**
	 * 初始化画面
	 */
	public void initize() {
		// Any setup exception is only printed, so a failure here leaves the panel unadded and the
		// frame never sized or shown.
		try {
			// 加载UI配置
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/bankinterface/untaxgetcollectdata/xml/UntaxGetCollectData.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// 加载SpringBean定义文件
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankinterface/untaxgetcollectdata/conf/UntaxGetCollectData_conf.xml");
			// 取得Bean实例
			beanUntaxGet = (IBS_UntaxGetCollectData) beanfactory.getBean("UnTax.UGCD_Service");

			// 创建查询条件
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("tountax", "ture_select")); // 查询条件
			
			// 查询面板
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			// 状态
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			setStatusCbx(cbxStatus);
			// 添加状态改变事件
			cbxStatus.addValueChangeListener(new RefValueChange(this));

			// 左侧文件列表
			filelistPanel.create(ConfigUtil.getStrViewObject("tountax", "secelet_id"));
			mpanel = (FPanel) panel.getSubControl("mTable");
			mpanel.addControl(filelistPanel);

			// 查询结果列表
			lTable.create(ConfigUtil.getStrViewObject("tountax", "mlist_id"));
			// These ids are what mouseClicked compares against to tell the two lists apart, so
			// renaming them breaks click handling.
			lTable.setId("mainTable");
			FPanel lTablepanel = (FPanel) panel.getSubControl("lTable");
			lTablepanel.addControl(lTable);

			// 导出数据List
			dTable.create(ConfigUtil.getStrViewObject("tountax", "blist_id"));
			dTable.setId("listTable");
			FPanel dTablePanel = (FPanel) panel.getSubControl("dTable");
			dTablePanel.addControl(dTable);

			// 查询
			refreshDb();

			// Listeners are attached only after the first refreshDb has already filled the lists.
			lTable.addMouseListener(new RefMouseAdapter(this));
			dTable.addMouseListener(new RefMouseAdapter(this));

			this.add(panel);

			// 创建工具条
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}

	/**
	 * 查询刷新
	 */
	public void refreshDb() {
		// 读取查询条件
		XMLData xmlQuery = qTable.getData();

		// The wait cursor is set before the try block; the finally block restores the default
		// cursor even when loading fails.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // 设置鼠标状态(等待)

		try {

			// 读取前置机文件列表
			BeanFactory beanFac = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
			IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
			// The file list is reloaded on every call, whichever flowstatus branch runs below.
			List lstDown = beanBank.getAllDownFileList_Untax(Util.ObjToInt(cbxStatus.getValue(), 0));
			filelistPanel.setData(lstDown);

			// With flowstatus "0", both lists are cleared and getCollectionList is not called.
			// Only this field of the query decides the branch, because getCollectionList takes no
			// arguments.
			if (xmlQuery.get("flowstatus").toString().equalsIgnoreCase("0")) {
				lTable.removeData();
				dTable.removeData();
			} else {
				// 读取按查询条件的查询结果List
				List lstData = beanUntaxGet.getCollectionList();

				// A null or empty result clears the master list first. The detail list is not
				// touched on this path.
				if (lstData == null || lstData.size() < 1) {
					lTable.removeData();
				}

				lTable.setData(lstData);
			}

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 状态值改变事件
	 */
	public void valueChanged(ValueChangeEvent e) {
		refreshDb();
	}

	/**
	 * 外部的事件拦截器作为public方法被调用(List上的方法Click)
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		// If the event source has no getId or the call fails, the error is logged and the click is
		// ignored.
		try {
			// Reflection lets any control with a getId method be handled, for example the two
			// lists named in initize and a control with id "btn_search".
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("mainTable")) // 主表详细信息
		{
			// Only a single left click on the master list loads details. The double-click branch
			// here and both branches for the detail list do nothing.
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) {
				try {
					showDetail();
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(), 2,
							1).show();
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
			}
		} else if (id.equalsIgnoreCase("listTable")) // 详细信息表
		{
			if (e.getButton() == MouseEvent.BUTTON3
					&& e.getClickCount() == 1) {
				if (dTable.getCurrentRow() != null) {
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2) {
			}
		} else if (id.equalsIgnoreCase("btn_search")) // 查询
		{
			refreshDb();
		}
	}

	/**
	 * 点击列表，显示详细
	 */
	private void showDetail() {
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // 设置鼠标状态(等待)
		try {
			if (lTable.getCurrentRow() != null) {
				// The chr_id of the selected row is the master key passed to getDetailList. With
				// no row selected, the detail list keeps its previous contents.
				String main_id = lTable.getCurrentRow().get("chr_id")
						.toString();

				List lstData = beanUntaxGet.getDetailList(main_id);

				dTable.setData(lstData);
			}

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 2, 1).show();
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 下载
	 */
	public void doGet() {
		// 下载
		if (filelistPanel.getSelectedDataByCheckBox().size() >= 1) {
			// The download runs only when the dialog's result is 1; any other answer leaves
			// everything unchanged.
			MessageBox msg = new MessageBox("确定要下载选择的业务数据？", 2,
					3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					// 读取前置机文件列表
					BeanFactory beanFac = BeanFactoryUtil
							.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
					IBS_BankInterface beanBank = (IBS_BankInterface) beanFac.getBean("UnTax.BankInterface_Service");
					List templist = filelistPanel.getSelectedDataByCheckBox();
					// Only the data_url value of each checked row is passed on, in the order the
					// rows were checked.
					List lstChoose = new ArrayList();
					for (int i = 0; i < templist.size(); i++) {
						XMLData temp = (XMLData) templist.get(i);
						lstChoose.add(temp.get("data_url").toString());
					}

					// 从前置机接收文件数据
					List lstFiles = beanBank.UntaxReceiveFromBank(lstChoose);

					if (null != lstFiles && lstFiles.size() > 0) {

						StringBuffer errText = new StringBuffer();
						// 解析文件并插入数据库
						for (int i = 0; i < lstFiles.size(); i++) {
							XMLData xmlFile = (XMLData) lstFiles.get(i);

							// Each file is parsed in its own try block, so one bad file is
							// recorded through recordErrHis and added to errText while the
							// remaining files are still processed.
							try {
								beanBank.UntaxXMLFileParseTable_Single(xmlFile);

							} catch (Exception e) {
								beanBank.recordErrHis(xmlFile, e.getMessage());

								String serverUrl = Util.UIValueToDBValue(
										xmlFile.get("serverurl"), "");
								// This takes the text after the last slash, so "a/b/c.xml" gives
								// "c.xml". With no slash, lastIndexOf returns -1, plus 1 is 0, and
								// the whole string is kept.
								String filename = serverUrl.substring(
										serverUrl.lastIndexOf("/") + 1);
								errText.append("[").append(filename).append(
										"]").append(e.getMessage()).append(
										"\n");
							}
						}
						// The screen is refreshed after all files are processed, whether or not
						// any failed, and before the result message is shown.
						refreshDb();
						// An empty errText means every file parsed. Otherwise one line per failed
						// file is shown in a single dialog.
						if (errText.toString().equals("")) {
							new MessageBox("选择的业务数据接收成功", 2,
									1).show();
						} else {
							new MessageBox(errText.toString(),
									2, 1).show();
						}
					} else {
						new MessageBox("接收的业务数据为空，请检查！").show();
					}

				} catch (InvocationTargetException e) {
					// InvocationTargetException wraps the real failure, so the message is taken
					// from its target exception.
					e.printStackTrace();
					new MessageBox(e.getTargetException().getMessage(), 1,
							1).show();
				} catch (Exception e) {
					e.printStackTrace();
					new MessageBox(e.getMessage(), 1,
							1).show();
				}

			}
		} else {
			MessageBox msg = new MessageBox("请选择所要接受的数据！",
					2, 1);
			msg.setVisible(true);
		}

	}

	/**
	 * 查询
	 */
	public void doSelect() {
		refreshDb();
	}

	/**
	 * 设置该模块下的指定按钮是否显示
	 * 
	 * @param sModuleID
	 *            模块的ID
	 * @param pnlBtn
	 *            菜单栏
	 * @param sBtnCode
	 *            按钮的编号
	 * @param isShow
	 *            是否显示
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn,
			String sBtnCode, boolean isShow) {
		String buttonId = beanUntaxGet.getButtonIDByCodeAndMID(sBtnCode,
				sModuleID);
		// A null id means no button matched the code and module. The method then returns without
		// changing visibility, as it also does when the panel has no control with that id.
		if (buttonId == null) {
			System
					.out
					.println("=========================取得按钮的ID失败======================");
			return;
		}

		FButton setButton = (FButton) pnlBtn.getSubControl(buttonId);
		if (setButton == null) {
			System
					.out
					.println("=========================取得按钮失败==========================");
			return;
		}

		setButton.setVisible(isShow);
	}
}
