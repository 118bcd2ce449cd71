/*
 * Builds and drives a screen for maintaining income items of collecting units: a query area, a
 * paged list of pending items and a history list for the clicked item. The layout comes from an
 * XML description, and the pending and history tables are filled through Income_Operation. Every
 * toolbar action (add, change, modify, delete, submit, return, audit, revoke) works on the checked
 * rows, then calls refreshDb, which rebuilds the query from the status combo, paging state and
 * current user. Paging, combo changes and row clicks reach this class through callbacks registered
 * during initize, so initize must run first.
 */
package com.milatec.untax.basedata.income.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.income.operation.Income_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UI_Income_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	// 主版面
	private FPanel panel_main = new FPanel();

	// 待审核表格数据
	public FListPanel incitemlistPanel = new FListPanel();

	// 历史记录表格数据
	private FListPanel historylisPanel = new FListPanel();

	// 查询条件版面
	FQueryPanel qTable = new FQueryPanel();

	/**
	 * Filled in initize and put into every selected row before it goes to the delete, submit,
	 * return, audit and revoke operations.
	 */
	String module_id;

	// ref查询响应次数
	public int iTimes = 1;

	// 待办事宜标签
	private FLabel lblTask;

	public com.milatec.pf.control.FComboBox cmbxstatus;

	// 翻页器参数
	public int iPageIndex = 0;
	/**
	 * Its setRollable(this) call in initize makes jump the paging callback; its page size is read
	 * again on every refresh.
	 */
	public FPageRoller fprRoller;
	public int iPageRows = 0;

	// 实例化operatio类
	private Income_Operation op = new Income_Operation();

	/**
	 * Each sub-control is looked up by name in panel_main, so the factory must create panel_main
	 * before any getSubControl call. The list id "incitemlist" set here must match the id checked
	 * in mouseClicked. The first load passes no paging values. If any step throws, the rest of the
	 * setup is skipped, but the panel is still sized to the screen and shown.
	 */
	public void initize() {
		try {

			// 绑定xml实现主界面画面布局
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/income/xml/UI_Income_Main.xml");

			panel_main = (FPanel) factory.createControl();

			// 获取本模块ID
			module_id = this.getModuleID();

			// 查询条件版面数据创建
			qTable.create(ConfigUtil.getStrViewObject("incitem",
					"incitemquery_id"));

			FPanel panelOutTable = (FPanel) panel_main
					.getSubControl("qTable");
			panelOutTable.add(qTable);

			// 待处理数据版面数据创建
			incitemlistPanel.create(ConfigUtil.getStrViewObject("incitem",
					"incitemlist_id"));

			FPanel income = (FPanel) panel_main.getSubControl("income");

			// 事件设定
			incitemlistPanel.setId("incitemlist");
			incitemlistPanel.addMouseListener(new RefMouseAdapter(this));

			income.addControl(incitemlistPanel);

			// 历史记录版面数据创建
			historylisPanel.create(ConfigUtil.getStrViewObject("item",
					"list_id"));

			FPanel panel02 = (FPanel) panel_main
					.getSubControl("panel02");

			panel02.addControl(historylisPanel);

			// 翻页器初化设置
			fprRoller = (FPageRoller) panel_main
					.getSubControl("page_detail");
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			// 状态下拉设置
			cmbxstatus = (FComboBox) panel_main
					.getSubControl("cmbxstatus");
			setStatusCbx(cmbxstatus);
			cmbxstatus.addValueChangeListener(new RefValueChange(this));

			// 待办事宜标签初始化设置
			lblTask = (FLabel) panel_main.getSubControl("task");

			this.add(panel_main);
			createToolBar();

			XMLData temp = new XMLData();
			// The combo's value at this point becomes the status filter for the first load.
			temp.put("status", cmbxstatus.getValue());
			temp.put("module_id", this.getModuleID());
			temp.put("user_code", Global.user_code);
			incitemlistPanel.setData(op.getIncItemList(temp));

		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}

		// 页面最大化
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

		this.setVisible(true);
	}

	/**
	 * 翻页
	 */
	public int jump(int pageIndex, int pageRows) {
		// Stays -1 when the refresh is skipped or throws.
		int rtn = -1;
		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1)
				// 刷新
				rtn = refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 状态下拉改变---刷新
	 */
	public void valueChanged(ValueChangeEvent e) {
		refreshDb();
	}

	/**
	 * 根据状态、翻页条件获取数据信息
	 */
	public int refreshDb() {

		iTimes++;
		XMLData xmlCondition = new XMLData();
		// The page size is read from the roller here, so the size passed to jump is replaced by
		// the roller's current value.
		iPageRows = fprRoller.getPageRows();
		// 查询条件
		xmlCondition.put("pageindex", String.valueOf(iPageIndex));
		xmlCondition.put("pagerows", String.valueOf(iPageRows));
		xmlCondition.put("module_id", this.getModuleID());
		xmlCondition.put("status", cmbxstatus.getValue());
		xmlCondition.put("user_code", Global.user_code);

		int iCount = 0;
		try {
			// 等待光标
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			List lstData = op.getIncItemList(xmlCondition);
			if (lstData != null && lstData.size() > 0) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total row count comes from the first row's "countnum" field; for example,
				// "45" with 20 rows per page sets the roller's total to 45. A missing or
				// non-numeric value throws, which skips the table update.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			} else {
				// An empty or null result clears the pending table and sets the total to 0.
				incitemlistPanel.removeData();
				iCount = 0;
			}

			// 刷新表数据
			incitemlistPanel.setData(lstData);
			// The history table is cleared because the row it belonged to may no longer be shown.
			historylisPanel.removeData();
			fprRoller.setTotalRows(iCount);
			// The to-do label is rebuilt only when Util.getTaskParm returns "1".
			if (Util.getTaskParm().equals("1")) {
				this.setTask(xmlCondition);
			}
		} catch (Exception e) {
			// 打印报错信息
			e.printStackTrace();
		} finally {
			// Runs in finally, so the wait cursor is reset even if the query fails.
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return iCount;
	}

	// 工具栏相关动作 start
	// new
	public void doAdd() {
		// The dialog gets the list panel, and true marks add mode. The refresh then runs right
		// after the constructor returns.
		new UI_Income_Modify(Global.mainFrame, module_id, incitemlistPanel, true);
		refreshDb();
	}

	// change
	public void doChange() {
		new UI_Inome_Setect(Global.mainFrame, module_id);
		refreshDb();
	}

	// modify
	public void doModify() {
		// Only checked rows count; a row that is only highlighted does not enable modify.
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			new UI_Income_Modify(Global.mainFrame, module_id, incitemlistPanel,
					false);
			refreshDb();
		} else {
			MessageBox msg = new MessageBox("请选择所要修改的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}

	// delete
	public void doDelete() {
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定删除此执收单位收入项目维护数据",
					2, 3);
			msg.setVisible(true);
			// A result of 1 is taken as confirmation; any other result does nothing.
			if (msg.result == 1) {
				try {
					List templist = incitemlistPanel.getSelectedDataByCheckBox();
					List list = new ArrayList();
					for (int i = 0; i < templist.size(); i++) {
						XMLData temp = (XMLData) templist.get(i);
						// Puts module_id into each selected row object before the rows are passed
						// on as one list.
						temp.put("module_id", module_id);
						list.add(temp);
					}
					op.deleteIncItem(list);
					refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox errMsg = new MessageBox("删除失败：" + e.getMessage(),
							2, 1);
					errMsg.setVisible(true);
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要删除的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}

	// 送审
	public void doAudit1() {
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定送审该执收单位收入项目",
					2, 3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					List templist = incitemlistPanel.getSelectedDataByCheckBox();
					List list = new ArrayList();
					for (int i = 0; i < templist.size(); i++) {
						XMLData temp = (XMLData) templist.get(i);
						temp.put("module_id", module_id);
						list.add(temp);
					}
					String newchrcode = "";
					newchrcode = op.audit(list);
					// A non-empty code returned by audit means the item was moved to the formal
					// item library, and that code is shown to the user; null or "" gives the plain
					// success message.
					if (newchrcode != null
							&& !"".equalsIgnoreCase(newchrcode) ? true : false) {
						MessageBox mesg = new MessageBox("送审成功,该项目已经转为正式项目库，编码为"
								+ newchrcode, 2,
								1);
						mesg.setVisible(true);
					} else {
						MessageBox mesg = new MessageBox("送审成功",
								2, 1);
						mesg.setVisible(true);
					}

					refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要操作的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}

	// 退回
	public void doBack() {
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定退回此执收单位收入项目维护数据",
					2, 3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					List templist = incitemlistPanel.getSelectedDataByCheckBox();
					List list = new ArrayList();
					for (int i = 0; i < templist.size(); i++) {
						XMLData temp = (XMLData) templist.get(i);
						temp.put("module_id", module_id);
						list.add(temp);
					}
					op.back(list);
					refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要退回的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}

	// 撤销审核
	public void doUnAudit() {
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定撤销审核此执收单位收入项目？",
					2, 3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					List templist = incitemlistPanel.getSelectedDataByCheckBox();
					// Each row is revoked by its own call, so an exception partway leaves earlier
					// rows revoked and skips both the success message and the refresh.
					for (int i = 0; i < templist.size(); i++) {
						XMLData temp = (XMLData) templist.get(i);
						temp.put("module_id", module_id);
						op.unAudited(temp);
					}
					MessageBox mesg = new MessageBox("撤销审核成功",
							2, 1);
					mesg.setVisible(true);
					refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要撤销审核的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}

	// 查询
	public void doSearch() {
		refreshDb();
	}

	// 工具栏相关动作 end

	/**
	 * 待办事宜有关数据处理
	 * 
	 * @param xmlCondition
	 */
	public void setTask(XMLData xmlCondition) {
		// Each status entry gives a status_code, used to look up counts, and a display_title, used
		// as the label. With codes A and B, titles X and Y and task data {A: 3}, the label reads
		// "X: 3条    Y: 0条    ".
		List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size()];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
					.toString();
			if (i >= 0)
				status_name[i] = ((XMLData) statusModule.get(i))
						.get("display_title").toString()
						+ ": ";
		}
		StringBuffer sb = new StringBuffer();
		try {
			// If this throws, the text built so far, possibly empty, is still set on the label.
			XMLData data = op.getTask(xmlCondition.get("module_id").toString());
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (null != data && data.get(all_status[i]) != null) {
					sb.append(data.get(all_status[i]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lblTask.setTitle(sb.toString());
	}

	/**
	 * 表格行单击时事件
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		// For any button other than the left one, the id stays empty and the click is ignored.
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				// The id is read by reflection, so any source with a public getId() method works;
				// a source without one makes the method return at once.
				Method m = e.getSource().getClass()
						.getMethod("getId", new Class[0]);
				id = (String) m.invoke(e.getSource(), new Object[0]);
			} catch (Exception e1) {
				return;
			}
		}
		if (id.equalsIgnoreCase("incitemlist")) {
			//待处理数据行单击事件
			doTableSelect(e);
		}
	}

	/**
	 * 待处理数据行单击事件
	 * 
	 */
	private void doTableSelect(MouseEvent e) {
		// The current row rather than the checked rows decides whose history is loaded; no current
		// row leaves the history table as it is.
		XMLData temp = incitemlistPanel.getCurrentRow();
		if (null != temp) {
			try {
				// 历史记录获取
				historylisPanel.setData(op.getBeChgedItem(temp));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 审核
	 */
	public void doAudit2() {
		//选择多笔需要审核的数据
		if (incitemlistPanel.getSelectedDataByCheckBox().size() > 0) {
			MessageBox msg = new MessageBox("确定审核?", 2,
					3);
			msg.setVisible(true);
			if (msg.result == 1) {
				try {
					// Only the first checked row is passed to isEnd, and its answer decides for
					// the whole selection. When it returns false, nothing is audited and no
					// message appears, but the list is still refreshed.
					if (op
							.isEnd(
									(XMLData) incitemlistPanel
											.getSelectedDataByCheckBox().get(0),
									module_id)) {
						List templist = incitemlistPanel.getSelectedDataByCheckBox();
						List list = new ArrayList();
						for (int i = 0; i < templist.size(); i++) {
							XMLData temp = (XMLData) templist.get(i);
							temp.put("module_id", module_id);
							list.add(temp);
						}
						op.audit(list);
						//对选择的数据审核
						MessageBox mesg = new MessageBox("审核成功，请在正式项目库添加该项目",
								2, 1);
						mesg.setVisible(true);
					}
					// 刷新
					refreshDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			MessageBox msg = new MessageBox("请选择所要操作的执收单位收入项目维护数据！",
					2, 1);
			msg.setVisible(true);
		}
	}
}
