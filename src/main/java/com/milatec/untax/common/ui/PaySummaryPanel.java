/*
 * Modal dialog for choosing and maintaining payment summary texts stored under the PAY_SUMMARY
 * dictionary element, limited to rows created by the current user. The constructor builds the text
 * area, buttons and list, wires the listeners, loads the list, then shows the dialog, which blocks
 * until it is disposed. Add stores the trimmed text as a new dictionary row and reloads, and
 * Delete removes the selected rows after a confirmation. Confirm, Enter or a double-click on a row
 * sets summaryName and summaryData and closes the dialog. Callers read the result through the
 * getters once the constructor returns, and summaryName stays empty when nothing was chosen.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.centerpay.ibs.IPayNormalBusiness;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.conf.BusinessFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PaySummaryPanel extends JDialog implements ActionListener {
	private static final long serialVersionUID = -8350380192867825284L;
	private JTextArea textArea;
	/**
	 * Dictionary element name used by every load, insert and delete in this dialog.
	 */
	private String PAY_SUMMARY = "PAY_SUMMARY";

	private FListPanel table;

	private JPanel btnPanel; // 按钮区
	private JButton addBtn;
	private JButton deleteBtn;
	private JButton clearBtn;
	private JButton confirmBtn;
	private JButton quitBtn;

	/**
	 * Passed as the select field list to findEleValues in loadData, requesting every column.
	 */
	private String[] selectFields = { "*" };

	private FTextField field;

	/**
	 * Set when Delete is pressed; deleteData reads the table selection into it again before
	 * deleting.
	 */
	private List selectedList;

	/**
	 * Result of the dialog: the empty name and the empty XMLData stay unless a summary is
	 * confirmed or double-clicked.
	 */
	private String summaryName = "";
	private XMLData summaryData = new XMLData();

	private IPayNormalBusiness payNormalBusiness = BusinessFactory
			.getPayNormalBusiness();

	/**
	 * The field receives the summary directly on a double-click. The constructor returns only
	 * after the dialog closes, because uniqueOperation shows it modally.
	 */
	public PaySummaryPanel(JFrame parent, FTextField field) {
		super(parent, true);
		this.field = field;

		init();
		uniqueOperation();
	}

	/**
	 * Order matters: addListener attaches to components that initPanel creates, and loadData fills
	 * the table created there.
	 */
	private void init() {
		initPanel();
		addListener();
		loadData();
	}

	private void initPanel() {
		// init textArea
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setBorder(new TitledBorder(null, "摘要录入区：",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));

		// init btnPanel
		addBtn = new JButton();
		addBtn.setText("新增(N)");
		addBtn.setMnemonic(KeyEvent.VK_N);

		deleteBtn = new JButton();
		deleteBtn.setText("删除(D)");
		deleteBtn.setMnemonic(KeyEvent.VK_D);

		clearBtn = new JButton();
		clearBtn.setText("清空(C)");
		clearBtn.setMnemonic(KeyEvent.VK_C);

		confirmBtn = new JButton();
		confirmBtn.setText("确定(O)");
		confirmBtn.setMnemonic(KeyEvent.VK_O);

		quitBtn = new JButton();
		quitBtn.setText("退出(Q)");
		quitBtn.setMnemonic(KeyEvent.VK_Q);

		btnPanel = new JPanel();
		btnPanel.setBorder(new TitledBorder(null, "操作区：",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
		FlowLayout btnLay = new FlowLayout(FlowLayout.LEFT);
		btnPanel.setLayout(btnLay);
		btnPanel.add(addBtn);
		btnPanel.add(deleteBtn);
		btnPanel.add(clearBtn);
		btnPanel.add(confirmBtn);
		btnPanel.add(quitBtn);

		// init summaryPanel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setPreferredSize(new Dimension(0, 180));
		JScrollPane scrollText = new JScrollPane(textArea);
		topPanel.add(scrollText, "Center");
		topPanel.add(btnPanel, "South");

		// init table
		table = new FListPanel();
		table.setBorder(new TitledBorder(null, "已保存摘要列表：",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
		try {
			// Builds the list view from the platform view definition with this code; on failure an
			// error dialog is shown and construction goes on.
			table.create("112010100");
		} catch (ControlException e1) {
			PlatformTools.showFailDialog("创建摘要视图出错");
			e1.printStackTrace();
		}
		table.setShowRowNumber(false);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, table);

		Container con = getContentPane();
		con.setLayout(new BorderLayout());
		con.add(topPanel, "North");
		con.add(scrollPane, "Center");

		con.add(table, "Center");
	}

	private void addListener() {
		addBtn.addActionListener(this);
		deleteBtn.addActionListener(this);
		clearBtn.addActionListener(this);
		confirmBtn.addActionListener(this);
		quitBtn.addActionListener(this);

		textArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter works like the Confirm button, so a selected list row wins over the typed
				// text.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					confirmData();
				}
			}
		});

		table.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Acts only on the final selection event, copying the row's name into the text
				// area where it can be edited or added again.
				if (!e.getValueIsAdjusting()) {
					XMLData xml = table.getCurrentRow();
					if (xml == null) {
						return;
					}

					textArea.setText(xml.get("chr_name").toString());
				}
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					XMLData xml = table.getCurrentRow();
					if (xml == null) {
						PlatformTools.showSuccessDialog("请选择一条摘要！");
						return;
					}
					String summary = xml.get("chr_name").toString();
					field.setValue(summary);
					setSummaryName(summary);
					setSummaryData(xml);
					dispose();
				}
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addBtn) {
			// The empty check uses trimmed text, so input made only of spaces is rejected.
			if (textArea.getText().trim().equals("")) {
				PlatformTools.showSuccessDialog("请选择要添加的数据！");
				return;
			}

			// Length is counted in bytes of the platform default charset, not in characters: under
			// UTF-8 a Chinese character is 3 bytes, so 67 of them make 201 bytes and are rejected.
			int length = textArea.getText().getBytes().length;
			if (length > 200) {
				PlatformTools.showSuccessDialog("你所输入的内容过长，请重新输入！");
				return;
			}

			// insertData reports its own failure. The list is reloaded in either case so it shows
			// what the dictionary holds.
			insertData();
			loadData();

		}

		if (e.getSource() == deleteBtn) {
			selectedList = table.getSelectedData();
			if (selectedList == null || selectedList.size() <= 0) {
				PlatformTools.showSuccessDialog("请选择要删除的数据！");
				return;
			}

			MessageBox box = new MessageBox("确定要将选中的" + selectedList.size()
					+ "条数据删除吗？", 2, 3);
			box.show();
			// Deletion goes ahead only when the confirmation box returns 1.
			if (1 != box.getResult()) {
				return;
			}

			try {
				// deleteData tries every selected row and returns false if any single row failed.
				boolean f = deleteData();
				if (f)
					PlatformTools.showSuccessDialog("已删除！");
				else
					PlatformTools.showSuccessDialog("删除失败！");
				loadData();
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// The text area is cleared after a confirmed delete, whether or not it succeeded.
			textArea.setText("");
		}

		if (e.getSource() == clearBtn) {
			textArea.setText("");
		}

		if (e.getSource() == confirmBtn) {
			confirmData();
		}

		if (e.getSource() == quitBtn) {
			this.dispose();
		}

	}

	private void uniqueOperation() {
		setSize(420, 550);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("摘要维护对话框");
		Dimension dim = getToolkit().getScreenSize();
		// Centers the dialog: on a 1920x1080 screen the 420x550 dialog goes to (750, 265).
		setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
		// The dialog was created modal, so this call blocks until the dialog is disposed, and only
		// then do the lines below run.
		setVisible(true);
		setModal(true);
		textArea.requestFocus();
	}

	private void confirmData() {
		String textSummary = textArea.getText();
		XMLData xml = table.getCurrentRow();
		// There are three outcomes. A selected row is returned as stored. With no row, the typed
		// text becomes a new record with a fresh id and sequence code that is not saved to the
		// dictionary. With neither, a warning is shown and the dialog stays open.
		if (xml == null) {
			if (textSummary.trim().equals("")) {
				PlatformTools.showWarningDialog("请输入摘要内容或选择一条摘要！");
				textArea.requestFocus();
				return;
			} else {
				XMLData textXml = new XMLData();
				// chr_code comes from the nextval column of the first row of the order sequence
				// query.
				List list = payNormalBusiness.getPaySeq("seq_pay_summary_order");
				XMLData seqData = (XMLData) list.get(0);
				String seqName = seqData.get("nextval").toString();
				textXml.put("chr_id", PayIDGenerator.generate());
				textXml.put("chr_code", seqName);
				textXml.put("chr_name", textSummary);
				textXml.put("enabled", "1");

				setSummaryName(textSummary);
				setSummaryData(textXml);
				dispose();
			}
		} else {
			String summary = xml.get("chr_name").toString();
			setSummaryName(summary);
			setSummaryData(xml);
			dispose();
		}
	}

	// 加载数据
	private void loadData() {
		// Extra condition passed to findEleValues, limiting the list to summaries whose
		// create_user is the logged-in user.
		String sql = "and create_user='" + Global.getUserId() + "'";
		List loadList = ServiceFactory.getDictionary().findEleValues(
				PAY_SUMMARY, null, selectFields, false, null, null, sql);
		table.setData(loadList);
	}

	// 删除
	private boolean deleteData() {
		boolean f = true;
		selectedList = table.getSelectedData();
		// The loop goes on after a failed or throwing delete, so the remaining rows are still
		// tried.
		int n = selectedList.size();
		for (int i = 0; i < n; i++) {
			XMLData xmlx = (XMLData) selectedList.get(i);
			try {
				if (!ServiceFactory.getDictionary().deleteEleValue(PAY_SUMMARY,
						xmlx.get("chr_id").toString()))
					f = false;
			} catch (Exception e) {
				e.printStackTrace();
				f = false;
			}
		}
		return f;
	}

	// 添加
	private Map insertData() {
		String summary = textArea.getText();

		// The stored text is trimmed, while the 200-byte check in actionPerformed measured the
		// untrimmed text.
		summary = summary.trim();

		XMLData dataMap = new XMLData();
		List list = payNormalBusiness.getPaySeq("seq_pay_summary_order");
		XMLData seqData = (XMLData) list.get(0);
		String seqName = seqData.get("nextval").toString();
		dataMap.put("chr_id", PayIDGenerator.generate());
		dataMap.put("chr_code", seqName);
		dataMap.put("chr_name", summary);
		dataMap.put("enabled", "1");

		// Returned as null when the insert throws.
		Map map = null;
		try {
			map = ServiceFactory.getDictionary().insertValue(PAY_SUMMARY,
					dataMap);
		} catch (Exception e) {
			PlatformTools.showFailDialog("保存摘要出错");
			e.printStackTrace();
		}
		return map;
	}

	public String getSummaryName() {
		return summaryName;
	}

	public void setSummaryName(String summaryName) {
		this.summaryName = summaryName;
	}

	public XMLData getSummaryData() {
		return summaryData;
	}

	public void setSummaryData(XMLData summaryData) {
		this.summaryData = summaryData;
	}

}
