/*
 * Modal lookup dialog that lists accounts for one source type, with a quick-find box and paging,
 * plus add and delete buttons for type 1 only. The constructors keep the card's data, build the
 * widgets in jbInit and then the model and columns in initData; initData must run after jbInit
 * because it fills selectTable. Queries run through jump. After the dialog is hidden, the caller
 * reads getSelectedData, whose result depends on the cancelled flag and on the table's current
 * row.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_CollectAccount;
import com.milatec.untax.collection.operation.Account_tableModel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.springframework.beans.factory.BeanFactory;

public class UI_AccountTableAssistDialog extends JDialog implements Rollable {

	private static final long serialVersionUID = -6916724806657457101L;

	private int sourceType;

	private JPanel pnlMain = new JPanel();

	private JButton btCancel = new JButton();

	private JButton findButton = new JButton("查 找");
	public FTable selectTable = null;
	private JButton btOK = new JButton();
	private JButton btAdd = new JButton();
	private JButton btDel = new JButton();
	private JPanel pnlFind = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JTextField findText = new JTextField();

	private Account_tableModel model;

	private FPageRoller page = new FPageRoller();

	/**
	 * The card's data as returned when the dialog was built; getSelectedData writes the chosen
	 * account into it and returns it.
	 */
	private XMLData cardData;
	private String condition; // 查询条件
	private String ien_id;

	/**
	 * Set by Cancel or by the window close button and never cleared; while it is true,
	 * getSelectedData returns cardData untouched.
	 */
	private boolean cancelled = false;

	/**
	 * UI_AccountTableAssistDialog的构造函数
	 */
	public UI_AccountTableAssistDialog() {

	}

	/**
	 * 根据参数创建一个新的UI_AccountTableAssistDialog类的实例。
	 */
	public UI_AccountTableAssistDialog(FCard card, String title, String condition, String ien_id, int sourceType) {
		// Modal, with the main frame as owner, so the caller's setVisible(true) blocks until this
		// dialog is hidden. Any failure during setup is only printed, and the partly built dialog
		// is still returned.
		super(Global.mainFrame, title, true);

		this.cardData = card.getData();
		this.sourceType = sourceType;
		this.ien_id = ien_id;
		this.condition = condition;

		try {
			jbInit();
			pack();
			initData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据参数创建一个新的UI_AccountTableAssistDialog类的实例。
	 */

	public UI_AccountTableAssistDialog(FCard card, String title, String condition, int sourceType) {
		super(Global.mainFrame, title, true);

		this.cardData = card.getData();
		this.sourceType = sourceType;
		this.ien_id = "";
		this.condition = condition;

		try {
			jbInit();
			pack();
			initData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() {
		// Absolute layout: every component below is placed with fixed bounds.
		pnlMain.setLayout(null);
		btCancel.setBounds(new Rectangle(416, 254, 70, 25));
		btCancel.setText("取 消");
		btCancel.addActionListener(new accountTable_btCancel_actionAdapter(
				this));
		pnlMain.setBounds(new Rectangle(10, 50, 500, 310));
		getContentPane().setLayout(null);
		btOK.setText("确 定");
		btOK.setBounds(new Rectangle(336, 254, 70, 25));
		btOK.addActionListener(new accountTable_btOk_actionAdapter(this));
		pnlFind.setBounds(new Rectangle(10, 15, 508, 38));
		pnlFind.setLayout(null);
		jLabel1.setBounds(new Rectangle(12, 2, 72, 21));
		jLabel1.setText("快速定位:");
		findText.setBounds(new Rectangle(74, 2, 345, 20));
		findButton.setBounds(425, 2, 60, 20);
		findButton.setMargin(new Insets(0, 0, 0, 0));
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each new search starts again at page 1 with the roller's current page size.
				jump(1, page.getPageRows());
			}
		});
		page.setBounds(new Rectangle(5, 5, 484, 20));
		selectTable = new FTable();
		selectTable.setBounds(new Rectangle(5, 30, 484, 213));
		selectTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				JTable t = (JTable) e.getSource();
				// A double click on a selected row acts like pressing OK.
				if (e.getClickCount() == 2 && t.getSelectedRowCount() > 0) {
					btOK.doClick();
				}
			}
		});
		getContentPane().add(pnlMain, null);
		pnlMain.add(page, null);
		pnlMain.add(selectTable, null);

		// Adding and deleting accounts is offered only for source type 1.
		if (sourceType == 1) {
			btAdd.setBounds(new Rectangle(176, 254, 70, 25));
			btAdd.setText("增 加");
			btAdd
					.addActionListener(new accountTable_btAdd_actionAdapter(
							this));

			btDel.setBounds(new Rectangle(256, 254, 70, 25));
			btDel.setText("删 除");
			btDel
					.addActionListener(new accountTable_btDel_actionAdapter(
							this));

			pnlMain.add(btAdd, null);
			pnlMain.add(btDel, null);
		}
		pnlMain.add(btOK, null);
		pnlMain.add(btCancel, null);
		getContentPane().add(pnlFind, null);
		pnlFind.add(findText, null);
		pnlFind.add(jLabel1, null);
		pnlFind.add(findButton, null);

		addWindowListener(new WindowAdapter() {
			// Closing the window counts as cancel; JDialog's default close action hides the
			// dialog, and it is not disposed here.
			public void windowClosing(WindowEvent e) {
				this_closed();
			}
		});

	}

	private void initData() {
		model = new Account_tableModel(sourceType);
		model.setSearchCondition(condition);
		// Copies every column of the model's column model into the table, including the hidden
		// chr_id column.
		for (int i = 0; i < model.getColModel().getColumnCount(); i++) {
			selectTable.addColumn(model.getColModel().getColumn(i));
		}

		// Registers this dialog as the roller's Rollable and sets ten rows per page.
		page.setRollable(this);
		page.setPageRows(10);
	}

	public XMLData getSelectedData() {
		// Cancel or the close button leaves the card as it was.
		if (cancelled) {
			return cardData;
		}
		// Blanks every card field for this source type first, so a missing value or a missing
		// current row leaves that field empty instead of keeping the earlier account.
		for (int i = 0; i < model.getColumnId().length; i++) {
			cardData.put(model.getNameField()[i], "");
		}
		if (selectTable.getData() != null && selectTable.getData().size() > 0) {
			XMLData curData = selectTable.getCurrentRow();
			// Copies by position: for type 2, the row's account_name goes to the card's receiver
			// field and account_no goes to receiveraccount.
			for (int i = 0; i < model.getColumnId().length && curData != null; i++) {
				cardData.put(model.getNameField()[i], curData.get(model
						.getColumnId()[i]));
			}

			selectTable.clearSelection();
		}
		return cardData;
	}

	void this_closed() {
		cancelled = true;
		selectTable.clearSelection();
	}

	/**
	 * The selection is cleared before disposing, and getSelectedData then returns the card's data
	 * unchanged.
	 */
	void btCancel_actionPerformed(ActionEvent e) {
		cancelled = true;
		selectTable.clearSelection();
		dispose();
	}

	void btOK_actionPerformed(ActionEvent e) {
		// OK with no current row does nothing. Otherwise hiding the dialog lets the caller's
		// blocked setVisible return, and because cancelled stays false the row is copied.
		if (selectTable.getCurrentRow() == null) {
			return;
		}
		setVisible(false);
	}

	void btAdd_actionPerformed(ActionEvent e) {

		// The form gets this dialog so that a saved account is appended to selectTable; the form
		// is modal, so this blocks until it closes. It is centred like the lookup dialog: 380x260
		// on a 1920x1080 screen sits at (770, 410).
		UI_CollectAccount_Edit account_edit = new UI_CollectAccount_Edit(
				ien_id, this);
		account_edit.setSize(380, 260);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = account_edit.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		account_edit.setLocation(
				(screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		account_edit.setVisible(true);

	}

	void btDel_actionPerformed(ActionEvent e) {
		IBS_CollectAccount beanCollectAccount = null;
		// Picks the service the same way as Collect_Operation: the Spring bean when
		// Global.loginmode is 0, the off-server bean otherwise.
		if (Global.loginmode == 0) {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/CollectAccount_Conf.xml");
			beanCollectAccount = (IBS_CollectAccount) beanfactory
					.getBean("UnTax.CollectAccount_Service");
		} else {
			beanCollectAccount = (IBS_CollectAccount) SessionUtil
					.getOffServerBean("UnTax.Off_CollectAccount_Service");
		}

		try {
			// Every row ticked by checkbox is deleted on the service and then removed from the
			// table.
			List checked = selectTable.getSelectedDataByCheckBox();
			if (checked != null && checked.size() > 0) {
				for (int i = 0; i < checked.size(); i++) {
					XMLData curData = (XMLData) checked.get(i);
					// A row without chr_id throws here. The catch then shows the failure message,
					// and rows already deleted earlier in the loop stay deleted.
					String chr_id = curData.get("chr_id").toString();
					beanCollectAccount.DelPayAccount(chr_id);

					int selectrow = selectTable.getData().indexOf(curData);
					// A ticked row that is no longer found in the table data is deleted on the
					// service but left in the table.
					if (selectrow >= 0) {
						selectTable.deleteRow(selectrow);
					}
				}
			} else {
				new MessageBox("请选择您要删除的数据", 3, 1).show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			new MessageBox("删除失败", 3, 1).show();
		}

	}

	/**
	 * Runs the model's query for the requested page, using the find text as filter, and shows the
	 * result. It returns what excuteQuery returns, or -1 if the query or the display fails.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;
		try {
			rtn = model.excuteQuery(pageIndex, pageRows, findText
					.getText());
			selectTable.setData(model.getData());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

}
