/*
 * Builds a payment-request entry or edit dialog by stacking panels on a GridBagLayout: an element
 * card, an account and summary input, an optional row of red labels, an amount field and a button
 * row. A subclass sets panel and functionCode, then calls initDialog to build the panels, then
 * addListener, since the buttons and the amount field only exist once initDialog has run.
 * uniqueOperation then sizes the window from treePanelHeight, shows it, and on close tells panel
 * whether to refresh everything or just the current row.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.exception.BaseException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * @对话框: 用款申请、修改对话框基类，采用模板设计模式达到统一简化的目的。
 */
public abstract class PayInputDialog extends FDialog {
	/**
	 * 帐户及摘要面板组件
	 */
	protected PayeeSummaryAssistInput summaryInput;

	/**
	 * Dereferenced in initTreePanel (insert mode) and in uniqueOperation and its close handler, so
	 * it must be set before either runs.
	 */
	protected DisplayPanel panel; // 上一层的panel

	/**
	 * Created by moneyPanel; the clear handler calls setValue on it, so moneyPanel must run before
	 * that button is used.
	 */
	protected FDecimalField money = null;

	protected JCheckBox inputCheckBox;

	protected FButton saveBtn, quitBtn, clearBtn;

	protected FLabel planLabel, sumLabel, bsiLabel, readyLabel;

	/**
	 * In INSERTBYBUDGET mode a non-null value is merged into the current row of operation table 1
	 * on close, instead of refreshing everything.
	 */
	protected FCtrlRecordDTO currentBudget = null;

	protected List dtoList = new ArrayList();

	protected List oldDtoList = new ArrayList();

	/**
	 * Pixel height of the element panel, computed by setTreePanel and added to the base height of
	 * 240 in uniqueOperation; it stays 0 if setTreePanel never runs.
	 */
	protected int treePanelHeight;

	protected JPanel treePanel;

	protected FInputPanel treeCard = null;

	/**
	 * When false, initDialog skips the label row, so the four FLabel fields stay null.
	 */
	protected boolean needLabelPanel = true;

	protected int basicHeight, basicWidth;

	/**
	 * Selects one of the three modes below; the default 0 is INSERTDATA.
	 */
	protected int functionCode = 0;

	protected static final int INSERTDATA = 0;// 录入数据

	protected static final int MODIFYDATA = 1;// 修改数据

	protected static final int INSERTBYBUDGET = 2;// 按预算录入

	public PayInputDialog() {
		super();
	}

	public PayInputDialog(Frame owner) {
		super(owner, true);
	}

	public PayInputDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public PayInputDialog(Frame owner, String title) {
		super(owner, title);
	}

	public PayInputDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public PayInputDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public PayInputDialog(Dialog owner) {
		super(owner);
	}

	public PayInputDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public PayInputDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public PayInputDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public PayInputDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	protected JPanel moneyPanel() {
		JPanel moneyPanel = new JPanel();
		moneyPanel
				.setBorder(new TitledBorder(null, "金额：", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, null));
		moneyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		money = new FDecimalField();
		money.setTitle("申请金额：");
		money.setIsMoney(true);
		money.setProportion(0.25f);
		money.setPreferredSize(new Dimension(240, 20));
		JLabel lab = new JLabel("元");
		moneyPanel.add(money);
		moneyPanel.add(lab);
		moneyPanel.setPreferredSize(new Dimension(-49, 40));

		return moneyPanel;
	}

	protected JPanel accountPanel() {
		JPanel accountPanel = new JPanel();
		accountPanel
				.setBorder(new TitledBorder(null, "账户及摘要：",
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
						null));
		accountPanel.setLayout(new GridBagLayout());

		GridBagConstraints gcb = new GridBagConstraints();
		gcb.anchor = GridBagConstraints.NORTH;
		gcb.gridx = 0;
		gcb.gridy = 0;

		// The field is assigned only here, so a subclass that overrides this method to return null
		// leaves summaryInput null; initDialog tolerates the null panel.
		summaryInput = new PayeeSummaryAssistInput();
		gcb.fill = GridBagConstraints.NONE;
		gcb.gridx = 1;
		summaryInput.setTitle("资金用途：");
		accountPanel.add(summaryInput, gcb);

		// 设置摘要面板高度为100
		accountPanel.setPreferredSize(new Dimension(-49, 100));

		return accountPanel;
	}

	protected void initTreePanel() {
		treePanel = new JPanel();
		treePanel
				.setBorder(new TitledBorder(null, "要素：",
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
						null));
		// 初始化树的卡片panel
		try {
			treeCard = new FInputPanel();
			// Only insert mode loads the card and adds it to treePanel; in the other modes the
			// card is created but left unloaded, and treePanelHeight is not recomputed.
			if (functionCode == INSERTDATA) {
				// 判断单据模板是否为空
				String billType = panel.getUser().getBilltype_code();
				// A null or blank bill type loads the default UI, otherwise that bill type's
				// template is requested.
				if (null == billType || billType.trim().equals("")) {
					treeCard.create(panel.getCurrentUiID("001", 1));
				} else {
					treeCard.create(panel.getCurrentUiID("001", 1), panel.getUser()
							.getBilltype_code());
				}
				setTreePanel();
			}
		} catch (ControlException e) {
			// The failure is only printed, and the dialog keeps building without the card in
			// treePanel.
			e.printStackTrace();
		}
	}

	protected void setTreePanel() {
		// A null list gives no rows; otherwise each visible sub-control counts as one field.
		if (treeCard.getSubControls() == null || treeCard.getSubControls().size() < 0) {
			treePanelHeight = 0;
		} else {
			List clrList = treeCard.getSubControls();
			for (int i = 0; i < clrList.size(); i++) {
				Component obj = (Component) clrList.get(i);
				if (obj.isVisible()) {
					treePanelHeight++;
				}
			}
		}
		// Fields sit two per row, 25 px each, plus 20 px for the border, e.g. 5 visible fields
		// round up to 6, giving 3 rows, 75 px, then 95 px.
		if (treePanelHeight % 2 == 1) {
			treePanelHeight++;
		}
		treePanelHeight /= 2;
		treePanelHeight *= 25;
		treePanelHeight += 20;
		treePanel.setLayout(new BorderLayout());
		treePanel.add(treeCard, BorderLayout.CENTER);
		treePanel.setPreferredSize(new Dimension(-49, treePanelHeight));
	}

	/**
	 * Scans the card's sub-controls in order and returns the first FTreeAssistInput whose source
	 * equals code ignoring case, or null if there is none or the list is empty.
	 */
	protected FTreeAssistInput getTreeCom(String code) {
		FTreeAssistInput ntem = null;
		List ctrlList = treeCard.getSubControls();
		if (ctrlList != null && ctrlList.size() > 0) {
			int i = 0;
			do {
				Object object = ctrlList.get(i++);
				if (object instanceof FTreeAssistInput) {
					ntem = (FTreeAssistInput) object;
					if (ntem.getSource() != null && ntem.getSource().equalsIgnoreCase(code)) {
						return ntem;
					}
				}
			} while (i < ctrlList.size());
			return null;
		}
		return null;
	}

	/**
	 * 将字符格式化成为货币显示格式。若无小数点，认为是整数，追加为小数点后两位为0；发现小数点，截取到小数点后两位，如果不存在，补0。
	 * 
	 * @param text
	 *            待格式化处理的字符串
	 * @return 货币格式的字符串
	 */
	protected String convertToMoneyFormat(String text) {
		// "12" gives "12.00", "12." gives "12.00", "12.5" gives "12.50" and "12.345" gives
		// "12.34", which truncates rather than rounds; a null text fails on the first length call.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '.') {
				if (text.length() - i >= 3) {
					return text.substring(0, i + 3);
				} else if (text.length() - i == 2) {
					return text + '0';
				} else {
					return text + "00";
				}
			}
		}
		return text + ".00";

	}

	/**
	 * Each call adds another listener to each button, so call it once, after initDialog has
	 * created the buttons.
	 */
	protected void addListener() {
		quitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PayInputDialog.this.dispose();
			}
		});
		clearBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List clrList = treeCard.getSubControls();
				// In modify mode the element values are kept and only the amount is cleared;
				// otherwise editable tree inputs and every text field are emptied.
				if (functionCode != MODIFYDATA) {
					for (int i = 0; i < clrList.size(); i++) {
						Object obj = clrList.get(i);
						if (obj instanceof FTreeAssistInput) {
							if (((FTreeAssistInput) obj).isEditable()) { // 只清空可编辑的组件
								((FTreeAssistInput) obj).setValue("");
							}
						} else if (obj instanceof FTextField) {
							((FTextField) obj).setValue("");
						}
					}
				}
				money.setValue(null);
			}
		});
	}

	/**
	 * @功能：初始化标签panel
	 */
	protected JPanel labelPanel() {
		// The labels appear left to right as sum, ready, plan, bsi, which is not the order they
		// are created in; their text is set elsewhere.
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridBagLayout());
		planLabel = new FLabel();
		sumLabel = new FLabel();
		readyLabel = new FLabel();
		bsiLabel = new FLabel();
		planLabel.setTitleColor("#ff0000");
		sumLabel.setTitleColor("#ff0000");
		readyLabel.setTitleColor("#ff0000");
		bsiLabel.setTitleColor("#ff0000");
		GridBagConstraints con = new GridBagConstraints();
		planLabel.setText("");
		con.gridx = 0;
		con.gridy = 0;
		con.weightx = 0;
		con.insets = new Insets(0, 5, 0, 5);
		con.ipadx = 20;

		labelPanel.add(sumLabel, con);

		con.gridx = 1;
		labelPanel.add(readyLabel, con);
		con.gridx = 2;
		labelPanel.add(planLabel, con);
		con.gridx = 3;
		labelPanel.add(bsiLabel, con);
		labelPanel.setPreferredSize(new Dimension(-49, 20));
		return labelPanel;
	}

	protected JPanel btnPanel() {
		JPanel btnPanel = new JPanel();
		inputCheckBox = new JCheckBox();
		inputCheckBox.setText("连续录入");
		btnPanel.add(inputCheckBox);
		saveBtn = new FButton();
		saveBtn.setText("保存");
		saveBtn.setBorderVisible(true);
		btnPanel.add(saveBtn);
		clearBtn = new FButton();
		clearBtn.setText("清空 ");
		clearBtn.setBorderVisible(true);
		btnPanel.add(clearBtn);
		quitBtn = new FButton();
		quitBtn.setText("退出");
		quitBtn.setBorderVisible(true);
		btnPanel.add(quitBtn);
		// initDialog overrides this height with 30.
		btnPanel.setPreferredSize(new Dimension(-49, 10));
		return btnPanel;
	}

	/**
	 * Uses grid rows 0 and 2 to 5, leaving row 1 empty; only the amount row gets vertical weight,
	 * so it absorbs any extra height. Fill switches to HORIZONTAL for the account and label rows,
	 * then back to BOTH.
	 */
	protected void initDialog() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints frameCon = new GridBagConstraints();
		// Must come first, since treePanel is created here and added right after.
		initTreePanel();
		frameCon.fill = GridBagConstraints.BOTH;
		frameCon.gridx = 0;
		frameCon.gridy = 0;
		frameCon.weightx = 100;
		frameCon.weighty = 0;
		getContentPane().add(treePanel, frameCon);
		JPanel accountPanel = accountPanel();
		if (null != accountPanel) {
			frameCon.gridx = 0;
			frameCon.gridy = 2;
			frameCon.fill = GridBagConstraints.HORIZONTAL;
			getContentPane().add(accountPanel, frameCon);
		}
		if (needLabelPanel == true) {
			frameCon.gridy = 3;
			getContentPane().add(labelPanel(), frameCon);
		}
		frameCon.fill = GridBagConstraints.BOTH;
		frameCon.gridy = 4;
		frameCon.weighty = 100;
		getContentPane().add(moneyPanel(), frameCon);
		frameCon.weighty = 0;
		JPanel btnPanel = btnPanel();
		btnPanel.setPreferredSize(new Dimension(-49, 30));
		frameCon.gridy = 5;
		getContentPane().add(btnPanel, frameCon);

	}

	protected void setBasicSize(int width, int height) {
		this.basicHeight = height;
		this.basicWidth = width;

	}

	protected void uniqueOperation(int width, int height) {
		// The width is fixed at 570 and the height grows with the element rows, then the window is
		// centred on screen.
		setSize(570, 240 + treePanelHeight);
		Dimension dim = getToolkit().getScreenSize();
		setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
		if (functionCode != MODIFYDATA) {
			setTitle("用款申请录入");
		} else {
			setTitle("用款申请修改");
		}
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				// The flag stays false when panel asked for no refresh; it becomes true only when
				// a refresh is needed and the current row can't be updated in place.
				boolean isRefreshAll = false; // 默认不刷新所有
				if (panel.getNeedRefresh()) {
					// 在按预算录入的时候，可以进行更新当前行的操作，否则刷新所有
					XMLData data = null;
					if (panel.getOperationTable()[1] != null) {
						data = panel.getOperationTable()[1].getCurrentRow();
					}
					try {
						// An in-place update needs a selected row, INSERTBYBUDGET mode and a
						// budget; if any of these is missing, everything is refreshed.
						if (data == null || functionCode != INSERTBYBUDGET
								|| currentBudget == null) {
							isRefreshAll = true;
						} else {
							data.putAll(currentBudget.toXMLData());
						}
					} catch (Exception ee) {
						// A failed conversion is rethrown from inside the close listener.
						throw new BaseException("对话框指标转换XMLData错误。");
					}
					if (panel.getOperationTable()[1] != null) {
						panel.getOperationTable()[1].validate();
						panel.getOperationTable()[1].updateUI();
					}
				}
				panel.setNeedRefreshAll(isRefreshAll);
				// Runs on every close, whether or not anything was flagged for refresh.
				panel.onJumpCurrentPage();// 即使不该刷新当前也要调用这个函数
			}

		});
		// Clearing the flag before showing means the close handler acts only if it is set again
		// while the dialog is open.
		panel.setNeedRefresh(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// If the dialog was built modal, this call blocks until it is closed, so setModal only
		// takes effect after it returns.
		setVisible(true);
		setModal(true);
	}

	/**
	 * Matches on control id ignoring case and returns the first hit or null; every sub-control is
	 * cast to AbstractDataField, so a control of another type throws ClassCastException when
	 * reached.
	 */
	protected AbstractDataField getCardComponent(String code) {
		List ctrlList = treeCard.getSubControls();
		if (ctrlList != null && ctrlList.size() > 0) {
			int i = 0;
			do {
				AbstractDataField object = (AbstractDataField) ctrlList.get(i);
				if (object.getId().equalsIgnoreCase(code)) {
					return object;
				}
				i++;
			} while (i < ctrlList.size());
			return null;
		}
		return null;
	}
}
